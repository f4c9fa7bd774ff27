// Stand-in for toolsfinal's StringUtils (cn.finalteam.toolsfinal, served by no registry):
// isEmpty(String) tells whether a string is null or empty.
package cn.finalteam.toolsfinal;

public class StringUtils {

    public static boolean isEmpty(String str) {
        return str == null || str.length() == 0;
    }
}

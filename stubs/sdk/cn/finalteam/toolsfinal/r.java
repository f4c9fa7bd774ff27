// Stand-in for toolsfinal's string helper (cn.finalteam.toolsfinal, served by no registry) under the
// minified name that the app imports: b(String) tells whether a string is null or empty.
package cn.finalteam.toolsfinal;

public class r {

    public static boolean b(String str) {
        return str == null || str.length() == 0;
    }
}

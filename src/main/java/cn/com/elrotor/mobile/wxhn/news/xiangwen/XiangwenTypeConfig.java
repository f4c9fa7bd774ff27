/*
 * Holds the fixed ids and display names of the question types and builds XW_area selection lists
 * from them. Ids are kept as strings and most getters parse them, so getFirstTypeId returns 2 from
 * "2". createTypeAreas returns six entries in a fixed order. createAllTypeAreas puts an all-types
 * entry ahead of them, giving seven, so positions in the two lists differ by one.
 */
package cn.com.elrotor.mobile.wxhn.news.xiangwen;

import cn.com.elrotor.mobile.wxhn.news.db.xiangwen.XW_area;

import java.util.ArrayList;
import java.util.List;

/**
 * 向问 type配置
 */
public class XiangwenTypeConfig {

    /**
     * 全部类型
     */
    private static String allTypeId = "";
    private static String allTypeName = "全部类型";
    private static String firstTypeId = "2";
    private static String firstTypeName = "咨询";
    private static String secondTypeId = "3";
    private static String secondTypeName = "建议";
    private static String thirdTypeId = "1";
    private static String thirdTypeName = "投诉";
    private static String fourthTypeId = "100";
    private static String fourthTypeName = "单位回复";
    private static String fifthTypeId = "103";
    private static String fifthTypeName = "记者行动";
    private static String sixthTypeId = "113";
    private static String sixthTypeName = "每周简报";

    /**
     * Parses on every call, and an id that is not a number would throw NumberFormatException.
     */
    public static int getFirstTypeId() {
        return Integer.parseInt(firstTypeId);
    }

    public static String getFirstTypeName() {
        return firstTypeName;
    }

    public static int getSecondTypeId() {
        return Integer.parseInt(secondTypeId);
    }

    public static String getSecondTypeName() {
        return secondTypeName;
    }

    public static int getThirdTypeId() {
        return Integer.parseInt(thirdTypeId);
    }

    public static String getThirdTypeName() {
        return thirdTypeName;
    }

    public static int getFourthTypeId() {
        return Integer.parseInt(fourthTypeId);
    }

    public static String getFourthTypeName() {
        return fourthTypeName;
    }

    public static int getFifthTypeId() {
        return Integer.parseInt(fifthTypeId);
    }

    public static String getFifthTypeName() {
        return fifthTypeName;
    }

    /**
     * Returns the raw string, unlike the parsing id getters above.
     */
    public static String getSixthTypeId() {
        return sixthTypeId;
    }

    public static String getSixthTypeName() {
        return sixthTypeName;
    }

    /**
     * Builds new objects on each call, so callers may change the list or its entries without
     * affecting later calls. The fixed order is 咨询, 建议, 投诉, 单位回复, 记者行动, 每周简报, at positions 0 to 5.
     */
    public static List<XW_area> createTypeAreas() {
        List<XW_area> list = new ArrayList<>();

        XW_area area1 = new XW_area();
        area1.setDID(firstTypeId);
        area1.setName(firstTypeName);
        list.add(area1);

        area1 = new XW_area();
        area1.setDID(secondTypeId);
        area1.setName(secondTypeName);
        list.add(area1);

        area1 = new XW_area();
        area1.setDID(thirdTypeId);
        area1.setName(thirdTypeName);
        list.add(area1);

        area1 = new XW_area();
        area1.setDID(fourthTypeId);
        area1.setName(fourthTypeName);
        list.add(area1);

        area1 = new XW_area();
        area1.setDID(fifthTypeId);
        area1.setName(fifthTypeName);
        list.add(area1);

        area1 = new XW_area();
        area1.setDID(sixthTypeId);
        area1.setName(sixthTypeName);
        list.add(area1);

        return list;
    }

    /**
     * Position 0 is the all-types entry, so 投诉 is at position 3 here but at position 2 in
     * createTypeAreas.
     */
    public static List<XW_area> createAllTypeAreas() {
        List<XW_area> list = new ArrayList<>();

        XW_area area = new XW_area();
        area.setDID(allTypeId);
        area.setName(allTypeName);
        list.add(area);

        list.addAll(createTypeAreas());
        return list;
    }
}

/*
 * Contact entry whose ordering groups people by the first letter of their name. getStick finds the
 * group: ASCII letters map to themselves in upper case, Chinese characters are placed by Chinese
 * collation against one boundary character per pinyin initial, and anything else goes to "#".
 * compareTo sorts by group and then by name.
 */
package com.lorrenia.hzy.rongyun.bean;

import java.text.Collator;
import java.util.Locale;

/**
 * 联系人；按姓名首字母（汉字取拼音首字母）分组排序
 */
public class ContactBean implements Comparable<ContactBean> {
    private static final Collator COLLATOR = Collator.getInstance(Locale.CHINA);
    // 各拼音首字母的第一个汉字，与 LETTERS 一一对应
    private static final String FIRST_CHARS = "阿芭擦搭蛾发噶哈击喀垃妈拿哦啪期然撒塌挖昔压匝";
    private static final String LETTERS = "ABCDEFGHJKLMNOPQRSTWXYZ";

    private String id;
    private String name;
    private String headerUrl;
    private String phone;
    private int viewType;
    private boolean isselected;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getHeaderUrl() {
        return headerUrl;
    }

    public void setHeaderUrl(String headerUrl) {
        this.headerUrl = headerUrl;
    }

    public String getPhone() {
        return phone;
    }

    public int getViewType() {
        return viewType;
    }

    public void setViewType(int viewType) {
        this.viewType = viewType;
    }

    public boolean getIsselected() {
        return isselected;
    }

    public void setIsselected(boolean isselected) {
        this.isselected = isselected;
    }

    /**
     * 分组字母：英文字母取其大写，汉字取拼音首字母，其余为 "#"
     */
    public String getStick() {
        if (name == null || name.length() == 0) {
            return "#";
        }
        char c = name.charAt(0);
        // ASCII input takes this branch: letters become upper case, and digits or symbols go to
        // "#".
        if (c < 128) {
            return Character.isLetter(c) ? String.valueOf(Character.toUpperCase(c)) : "#";
        }
        String first = String.valueOf(c);
        // Scans the boundaries from the last one back, and returns the letter of the first
        // boundary that collates at or before the name's first character. A character that sorts
        // before every boundary falls through to "#".
        for (int i = FIRST_CHARS.length() - 1; i >= 0; i--) {
            if (COLLATOR.compare(String.valueOf(FIRST_CHARS.charAt(i)), first) <= 0) {
                return String.valueOf(LETTERS.charAt(i));
            }
        }
        return "#";
    }

    @Override
    public int compareTo(ContactBean another) {
        // '#' is below 'A' in character order, so the "#" group sorts ahead of the letter groups.
        int result = getStick().compareTo(another.getStick());
        // Inside one group, names are ordered by Chinese collation; String.valueOf turns a null
        // name into the text "null".
        return result != 0 ? result : COLLATOR.compare(String.valueOf(name), String.valueOf(another.name));
    }
}

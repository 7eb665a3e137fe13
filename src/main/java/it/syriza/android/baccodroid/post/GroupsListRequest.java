/*
 * Carries a groups-list query: a MacroGroupsFilter string, null until set, and an int SubMenuCode,
 * 0 until set, through plain accessors.
 */
package it.syriza.android.baccodroid.post;

public class GroupsListRequest {

    private String MacroGroupsFilter;
    private int SubMenuCode;

    public String getMacroGroupsFilter() {
        return MacroGroupsFilter;
    }

    public void setMacroGroupsFilter(String macroGroupsFilter) {
        MacroGroupsFilter = macroGroupsFilter;
    }

    public int getSubMenuCode() {
        return SubMenuCode;
    }

    public void setSubMenuCode(int subMenuCode) {
        SubMenuCode = subMenuCode;
    }

}

/*
 * Carries the parameters of a product-list request: a group code, a macro-group filter string, a
 * sub-menu code, a pocket-page flag and a page number, all set through setters.
 */
package it.syriza.android.baccodroid.post;

public class ProductsListRequest {

    private int GroupCode;
    private String MacroGroupsFilter;
    private int SubMenuCode;
    private boolean PocketPage;
    private int Pagina;

    public int getGroupCode() {
        return GroupCode;
    }

    public void setGroupCode(int groupCode) {
        GroupCode = groupCode;
    }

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

    /**
     * PocketPage and Pagina have setters but no getters, unlike the other three fields.
     */
    public void setPocketPage(boolean pocketPage){
        PocketPage = pocketPage;
    }

    /**
     * Despite its name, setNPagina stores into the Pagina field.
     */
    public void setNPagina(int pagina){
        Pagina = pagina;
    }
}

/*
 * Holds four values for one variant entry: an int code, a description string and two int stock
 * figures, Giacenza and GruppoGiacenza, exposed by plain getters and setters.
 */
package it.syriza.android.baccodroid.post;

public class GetVariantListGiacenzeRequest {
    /**
     * There is no constructor, so the three ints start at 0 and DescVariante at null until they
     * are set.
     */
    private int Code;
    private String DescVariante;
    private int Giacenza;
    private int GruppoGiacenza;

    public int getGruppoGiacenza() {
        return GruppoGiacenza;
    }

    public void setGruppoGiacenza(int gruppoGiacenza) {
        GruppoGiacenza = gruppoGiacenza;
    }

    public int getGiacenza() {
        return Giacenza;
    }

    public void setGiacenza(int giacenza) {
        Giacenza = giacenza;
    }

    public int getCode() {
        return Code;
    }

    public void setCode(int code) {
        Code = code;
    }

    public String getDescVariante() {
        return DescVariante;
    }

    public void setDescVariante(String descVariante) {
        DescVariante = descVariante;
    }
}

/*
 * Extends MenuListItem with a float modifier and three boolean flags, each with a plain accessor.
 * The four-argument constructor hands its arguments straight to the MenuListItem constructor and
 * leaves the extra fields at 0 and false. The nested Type enum and the two int constants are only
 * declared here.
 */
package it.syriza.android.baccodroid.dbclass;

public class Variation extends MenuListItem {

    public enum Type { ALL, MINUS, PLUS, NOTES }
    public static final int FAVOURITE_VARIATIONS_BY_GROUP = 0;
    public static final int FAVOURITE_VARIATIONS_BY_ITEM = 1;

    /**
     * ModPrz is a float, while the inherited constructor takes its price as a double, so the two
     * keep different precision.
     */
    private float ModPrz;
    private boolean ModPrzBase, UseModPrzVariation,
            VarianteConGestioneGiacenzaFlag;

    public Variation() {
        // EMPTY
    }

    public Variation(int cod, String desc, double prz, int idArt) {
        super(cod, desc, prz, idArt);
    }

    public float getModPrz() {
        return ModPrz;
    }
    public void setModPrz(float modPrz) {
        this.ModPrz = modPrz;
    }

    public boolean isModPrzBase() {
        return ModPrzBase;
    }

    public void setModPrzBase(boolean modPrzBase) {
        this.ModPrzBase = modPrzBase;
    }

    public boolean isUseModPrzVariation() {
        return UseModPrzVariation;
    }

    public void setUseModPrzVariation(boolean useModPrzVariation) {
        UseModPrzVariation = useModPrzVariation;
    }

    /**
     * Uses a get prefix rather than is, unlike the other boolean accessors, so callers must ask
     * for it by this name.
     */
    public boolean getVarianteConGestioneGiacenzaFlag() {
        return this.VarianteConGestioneGiacenzaFlag;
    }

    public void setVarianteConGestioneGiacenzaFlag(boolean varianteConGestioneGiacenzaFlag) {
        this.VarianteConGestioneGiacenzaFlag = varianteConGestioneGiacenzaFlag;
    }

}

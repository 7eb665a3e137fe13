/*
 * Holds a group id, a description, a maximum quantity and two selected-quantity counters, each
 * behind a plain getter and setter. The five-argument constructor assigns them all through the
 * setters. No setter checks that the selected counts stay within the maximum, so any caller that
 * relies on that limit has to enforce it itself.
 */
package it.syriza.android.baccodroid.dbclass;

public class clsSubArticoli {

    /**
     * All four ints are 0 with the empty constructor, and the description is null.
     */
    private int mIDGruppo, mMaxQtaGruppo, mQtaSelezionataArt, mQtaSelezionataMenu;
    private String mDescrGruppo;

    public clsSubArticoli() {
        //EMPTY
    }

    /**
     * The description comes second in the argument list but is set last. The setters have no side
     * effects, so this order does not change the result.
     */
    public clsSubArticoli(int idGruppo, String descrGruppo, int maxQtaGruppo,
                          int qtaSelezionataArt, int QtaSelezionataMenu) {
        setIDGruppo(idGruppo);
        setMaxQtaGruppo(maxQtaGruppo);
        setQtaSelezionataArt(qtaSelezionataArt);
        setQtaSelezionataMenu(QtaSelezionataMenu);
        setDescrGruppo(descrGruppo);
    }

    public String getDescrGruppo() {
        return mDescrGruppo;
    }

    public void setDescrGruppo(String mDescrGruppo) {
        this.mDescrGruppo = mDescrGruppo;
    }

    public int getIDGruppo() {
        return mIDGruppo;
    }

    public void setIDGruppo(int mIDGruppo) {
        this.mIDGruppo = mIDGruppo;
    }

    public int getMaxQtaGruppo() {
        return mMaxQtaGruppo;
    }

    public void setMaxQtaGruppo(int mMaxQtaGruppo) {
        this.mMaxQtaGruppo = mMaxQtaGruppo;
    }

    public int getQtaSelezionataArt() {
        return mQtaSelezionataArt;
    }

    public void setQtaSelezionataArt(int mQtaSelezionataArt) {
        this.mQtaSelezionataArt = mQtaSelezionataArt;
    }

    public int getQtaSelezionataMenu() {
        return mQtaSelezionataMenu;
    }

    public void setQtaSelezionataMenu(int mQtaSelezionataMenu) {
        this.mQtaSelezionataMenu = mQtaSelezionataMenu;
    }

}

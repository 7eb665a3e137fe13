/*
 * Request to transfer from a source table to a destination table, with a room association ID for
 * each side, a CodCam code and the device that asks. No constructor is declared, so every field
 * starts at its Java default until set.
 */
package it.syriza.android.baccodroid.post;

import it.syriza.android.library.Device;

public class TableTrasfRequest {

    /**
     * Declared with the fully qualified type while the accessors use the imported simple name;
     * both refer to the same class.
     */
    private it.syriza.android.library.Device Device;
    private String SourceTableNumber;
    private String DestTableNumber;
    /**
     * The source and destination association IDs are independent ints, each 0 until set.
     */
    private int SourceIDAssociazioneCamera;
    private int DestIDAssociazioneCamera;
    /**
     * A single int code for the whole request, not one per side.
     */
    private int CodCam;


    public Device getDevice() {
        return Device;
    }

    public void setDevice(Device device) {
        Device = device;
    }

    public String getSourceTableNumber() {
        return SourceTableNumber;
    }

    public void setSourceTableNumber(String sourceTableNumber) {
        SourceTableNumber = sourceTableNumber;
    }

    public String getDestTableNumber() {
        return DestTableNumber;
    }

    public void setDestTableNumber(String destTableNumber) {
        DestTableNumber = destTableNumber;
    }

    public int getSourceIDAssociazioneCamera() {
        return SourceIDAssociazioneCamera;
    }

    public void setSourceIDAssociazioneCamera(int sourceIDAssociazioneCamera) {
        SourceIDAssociazioneCamera = sourceIDAssociazioneCamera;
    }

    public int getDestIDAssociazioneCamera() {
        return DestIDAssociazioneCamera;
    }

    public void setDestIDAssociazioneCamera(int destIDAssociazioneCamera) {
        DestIDAssociazioneCamera = destIDAssociazioneCamera;
    }

    public int getCodCam() {
        return CodCam;
    }

    public void setCodCam(int codCam) {
        CodCam = codCam;
    }
}

/*
 * Records that one group belongs to one macro group. Each instance holds a single pair, so a macro
 * group with several groups needs several instances.
 */
package it.syriza.android.baccodroid.dbclass;

public class MacroGroupDetail {
	private int CodMacroGruppo;
	private int CodGruppo;
	
	public MacroGroupDetail(){
		
	}
	
	public MacroGroupDetail(int codMacroGruppo, int codGruppo) {
		this.setCodMacroGruppo(codMacroGruppo);
		this.setCodGruppo(codGruppo);
	}

	public int getCodMacroGruppo() {
		return CodMacroGruppo;
	}

	public void setCodMacroGruppo(int codMacroGruppo) {
		CodMacroGruppo = codMacroGruppo;
	}

	public int getCodGruppo() {
		return CodGruppo;
	}

	public void setCodGruppo(int codGruppo) {
		CodGruppo = codGruppo;
	}
	
	
	
}

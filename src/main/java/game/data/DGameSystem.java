/*
 * Holds system-wide state: two variable sets, strings, four volumes, the current BGM and BGS
 * names, run flags, and replay and other save parts.
 */
package game.data;

public class DGameSystem {
	public DGameVariables vars;
	public DGameVariables varsEx;
	public DGameString string;

	public int BgmV=100, SeV=100, VoiceV=100,BgsV=100;
	public String BgmP,BgsP;
	public boolean autoRun=false,quickRun=false;
	public DSaveFile.SaveReplay replay;
	public DSaveFile.SaveOther other;

	public DGameSystem() {
		// Voice and SE start at 70, overriding the 100 from their field initializers. BGM and BGS
		// stay at 100.
		VoiceV = 70;
		SeV = 70;
		BgsP="";
		BgmP="";
		vars = new DGameVariables();
		varsEx = new DGameVariables();
		string = new DGameString();
		replay=new DSaveFile.SaveReplay();
		other=new DSaveFile.SaveOther();
	}
}

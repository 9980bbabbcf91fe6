/*
 * Holds one script event: a code, an indent level and Argc string arguments, read from an OWRFile
 * or supplied directly.
 */
package game.data;

import java.util.Arrays;

import main.rbrs.OWRFile;
import main.rbrs.XGameValue;

public class DEvent {
    public int Code;
    public int Indent;
    public int Argc;
    public String[] Argv;

    public DEvent(OWRFile read) {
        Code = read.read_int32();
        Indent = read.read_int32();
        Argc = read.read_int32();
        Argv = new String[Argc];
        for (int i = 0; i < Argc; i++) {
            Argv[i] = read.read_string();
            // The replacement runs on each argument as it is read. Events with code 100, 215 or
            // 107 keep their backslashes.
            if (Code != 100 && Code != 215&&Code!=107)
                Argv[i] = Argv[i].replace('\\', '/');
            // The check waits until i is 8 so that arguments 2, 5 and 7 are already read. For
            // example, code 100 with Argv[5] "2" and Argv[7] "1" passes Argv[2] to hotPath.addHot.
            // A code-100 event with fewer than nine arguments never gets here.
            if (Code == 100 && i == 8) {
                if (Argv[5].equals("2") && Argv[7].equals("1")) {
                    XGameValue.hotPath.addHot(Argv[2]);
                }
            }
        }
    }

    public DEvent(int code,int indent,int argc,String[] argv)
    {
        Code=code;
        Indent=indent;
        Argc=argc;
        Argv=argv;
    }

    @Override
    public String toString()
    {
        return "DEvent [Code=" + Code + ", Indent=" + Indent + ", Argc=" + Argc + ", Argv=" + Arrays.toString(Argv) + "]";
    }
}

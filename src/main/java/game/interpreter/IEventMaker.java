/*
 * Runs the commands of a story script. Each inner class handles one event type by reading the
 * string arguments in event.Argv and changing shared global state: XGameValue.canvas, the vars,
 * varsEx and string stores in XGameValue.system, XVal.scene and XInput. Handlers do their work in
 * Init, and text, choice and wait events also override Update or Finish so they can last several
 * frames. Block events (if, choices, loops) scan the interpreter's Story forward from Pos for
 * marker codes at a given indent and push IFInfo, BranchInfo or LoopInfo frames onto IndentStack.
 * The matching jump and end events fetch those frames to decide where execution continues. SetEM
 * has to store the event and interpreter before any handler runs, because every handler reads
 * these outer fields.
 */
package game.interpreter;

import android.graphics.Rect;
import android.util.Log;

import meltera.rt.XColor;
import meltera.rt.XInput;
import meltera.rt.XSprite;
import meltera.rt.XTimer;
import meltera.rt.XVal;

import game.canvas.CMessage;
import game.data.DButtonIndex;
import game.data.DEvent;
import game.order.GamePay;
import game.scene.XSBGM;
import game.scene.XSCG;
import game.scene.XSCUI;
import game.scene.XSFile;
import game.scene.XSGame;
import game.scene.XSMenu;
import game.scene.XSReplay;
import game.scene.XSSystem;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Hashtable;
import java.util.List;
import java.util.Random;

import main.box.data.DRemberValue;
import main.rbrs.OAudio;
import main.rbrs.OBitmap;
import main.rbrs.XGameValue;
import main.test.opalyer.OrgPlayerActivity;
import main.zhangyue.MyUtils;

public class IEventMaker {

    /**
     * Interpreter whose Story, Pos and IndentStack the block events read and change. It is set
     * only by SetEM.
     */
    IMain interpreter;
    /**
     * Event being executed. Handlers read it when they are called, not when they are created, so
     * SetEM must store the matching event before that handler's Init, Update or Finish runs.
     */
    DEvent event;
    /**
     * Stores references only and copies nothing, so later changes to evt's Argv are visible to the
     * handlers.
     */
    public void SetEM(DEvent evt, IMain mInterpreter)
    {
        event = evt;
        interpreter = mInterpreter;
    }

    /**
     * 悬浮按钮显示控制
     */
    public class IFloatControl extends IEventBase {
        @Override
        public boolean Init() {
            try {
                // Argv[0] of 0 hides the floating button and 1 shows it. Any other number leaves
                // it unchanged. A non-numeric argument throws NumberFormatException, which is
                // caught and printed, so it too leaves the button unchanged. A null button is
                // skipped in both cases.
                int value = Integer.valueOf(event.Argv[0]);
                if (value == 0) {
                    if (XGameValue.canvas.xFloatButton != null) {
                        XGameValue.canvas.xFloatButton.isvisible = false;
                    }
                } else if (value == 1 && XGameValue.canvas.xFloatButton != null) {
                    XGameValue.canvas.xFloatButton.isvisible = true;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            return false;
        }
    }

    /**
     * 结束对话
     */
    public class IDieposeText extends IEventBase {
        @Override
        public boolean Init() {
            XGameValue.canvas.message.MsgboxFadeOut();
            Log.d("WEB", "消除文章吧");
            return true;
        }
    }
    /**
     * 跳转剧情
     */
    public class IJumStory extends IEventBase {
        @Override
        public boolean Init() {

            // The fade is wrapped so that an exception from the message box is only printed, and
            // the story jump below still happens.
            try {
                XGameValue.canvas.message.MsgboxFadeOut();
            } catch (Exception e) {
                System.out.println("跳转剧情时，消失对话框异常:" + e.toString());
            }

            // Argv[0] is the target story id. Argv[1] equal to "1" also fades the canvas out after
            // the jump is requested. Argv needs at least two entries, or the second index access
            // throws.
            interpreter.JumpStory(Integer.valueOf(event.Argv[0]));
            if (event.Argv[1].equals("1")) {
                XGameValue.canvas.FadeOut();
            }
            return true;
        }
    }


    /**
     * 呼叫文本
     */
    public class IText extends IEventBase {
        @Override
        public boolean Init() {
            // The whole Argv array goes to the message box. Finish below decides when this text
            // event is done.
            XGameValue.canvas.message.Talk(event.Argv, false, false);
            return false;
        }

        @Override
        public boolean Finish() {
            // Done in two cases: the displayed text is empty and a touch-down arrives in the same
            // frame, or the message box has stopped showing for any reason.
            return (XGameValue.canvas.message.MessageTextIsNull() && XInput.OnTouchDown) || !XGameValue.canvas.message.IsShowing();
        }
    }


    /**
     * 呼叫界面
     */
    public class ICallMenu extends IEventBase {
        @Override
        public boolean Init() {
            // Argv[0] selects the target. Ids 10001 to 10009 map to the fixed scenes or actions
            // below, and any other id builds a custom XSCUI screen. Every case first disposes the
            // current scene when it is an XSCUI, before XVal.scene is replaced or the game exits.
            int id = Integer.valueOf(event.Argv[0]);
            switch (id) {
                case 10001:
                    if (XVal.scene instanceof XSCUI) {
                        ((XSCUI) XVal.scene).dispose();
                    }
                    XVal.scene = new XSMenu();
                    break;
                case 10002:
                    if (XVal.scene instanceof XSCUI) {
                        ((XSCUI) XVal.scene).dispose();
                    }
                    XVal.scene = new XSReplay();
                    break;
                case 10003:
                    if (XVal.scene instanceof XSCUI) {
                        ((XSCUI) XVal.scene).dispose();
                    }
                    XVal.scene = new XSCG(false);
                    break;
                case 10004:
                    if (XVal.scene instanceof XSCUI) {
                        ((XSCUI) XVal.scene).dispose();
                    }
                    XVal.scene = new XSBGM(false);
                    break;
                case 10005:
                    if (XVal.scene instanceof XSCUI) {
                        ((XSCUI) XVal.scene).dispose();
                    }
                    XVal.scene = new XSFile(false, true);
                    break;
                case 10006:
                    // This is the only case that closes the text choice's time bar before
                    // switching. Both the canvas and TextChoice can be null here, and each is
                    // checked.
                    if (XGameValue.canvas != null) {
                        if (XGameValue.canvas.TextChoice != null)
                            XGameValue.canvas.TextChoice.CloseTimeBar();
                    }

                    if (XVal.scene instanceof XSCUI) {
                        ((XSCUI) XVal.scene).dispose();
                    }
                    XVal.scene = new XSFile(false, false);
                    break;
                case 10007:
                    if (XVal.scene instanceof XSCUI) {
                        ((XSCUI) XVal.scene).dispose();
                    }
                    XVal.scene = new XSSystem(false);
                    break;
                case 10008:
                    if (XVal.scene instanceof XSCUI) {
                        ((XSCUI) XVal.scene).dispose();
                    }
                    // Exits through the activity handler and assigns no new scene.
                    OrgPlayerActivity.ExitGameHandel();
                    break;
                case 10009:
                    if (XVal.scene instanceof XSCUI) ((XSCUI) XVal.scene).dispose();
                    // Flips the auto-run flag, then returns to the game scene.
                    XGameValue.system.autoRun = !XGameValue.system.autoRun;
                    XVal.scene = new XSGame();
                    break;
                default:
                    // An existing XSCUI is rebuilt in place: disposed, rebuilt for the new id,
                    // then initialised. A new XSCUI object is created only when the current scene
                    // is some other type.
                    if (XVal.scene instanceof XSCUI) {
                        ((XSCUI) XVal.scene).dispose();
                        ((XSCUI) XVal.scene).Bulid(id);
                        ((XSCUI) XVal.scene).Init();
                    } else {
                        XVal.scene = new XSCUI(id);
                    }
                    break;
            }

            return false;
        }
    }

    /**
     * 呼叫主菜单
     *
     */
    public class IBackTitle extends IEventBase {
        @Override
        public boolean Init() {
            // Posts code 4003 through XSGame before ending the interpreter.
            XSGame.PostURL(4003);
            interpreter.EndInterpreter();
            return true;
        }
    }

    /**
     * 回到游戏
     */
    public class IBackGame extends IEventBase {
        @Override
        public boolean Init() {
            // Disposes the current scene whatever its type, without the XSCUI check that ICallMenu
            // uses, then installs the game scene.
            XVal.scene.dispose();
            XVal.scene = new XSGame();

            return false;
        }
    }

    /**
     * 界面更新
     *
     */
    public class IUpdateUI extends IEventBase {
        @Override
        public boolean Init() {
            // Returns true only when updateControl throws. That includes a ClassCastException when
            // the current scene is not an XSCUI.
            boolean ret = false;
            try {
                ((XSCUI) XVal.scene).updateControl();
                ret = false;
            } catch (Exception e) {
                ret = true;
            }

            return ret;
        }
    }

    /**
     * 变量开始
     *
     */
    public class IVar extends IEventBase {
        /**
         * Filled from Argv by DataToVar on every Init. See DataToVar for the argument layout.
         */
        int id;
        int op;
        int type;
        int idOrValue;
        int randA, randB;
        boolean UserIndex;

        @Override
        public boolean Init() {
            // Reads the target into ValueA from vars and computes an operand ValueB from type. It
            // then applies op and writes ValueA back to the slot it was read from.
            DataToVar();

            int ValueA = 0;
            int ValueB = 0;
            // With UserIndex set, the variable at id holds a 1-based index. A stored value of 5
            // makes both the read here and the write below use slot 4. An exception is printed and
            // leaves ValueA at 0.
            if (UserIndex) {
                try {
                    ValueA = XGameValue.system.vars.GetVar(XGameValue.system.vars.GetVar(id) - 1);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else {

                try {
                    ValueA = XGameValue.system.vars.GetVar(id);

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            //检查类型
            if (type == 0) {
                // Operand types: 0 is a literal, 1 a vars id, 2 a random number, 3 a varsEx id, 4
                // a vars slot whose value is a 1-based index into vars, and 5 a system time field.
                // Any other type leaves ValueB at 0.
                ValueB = idOrValue;
            } else if (type == 1) {
                ValueB = XGameValue.system.vars.GetVar(idOrValue);
            }
            //随机数
            else if (type == 2) {
                try {
                    // nextInt(r) returns 0 to r-1, so the result runs from randA to randB - 1.
                    // Argv[3] "1|7" gives 1 to 6. If randB is not greater than randA, nextInt
                    // throws; the exception is printed and ValueB stays 0.
                    int r = randB - randA;
                    Random ran = new Random();
                    ValueB = randA + ran.nextInt(r);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            //扩展变量
            else if (type == 3) {
                ValueB = XGameValue.system.varsEx.GetVar(idOrValue);
            }
            //各级对象
            else if (type == 4) {
                // Double lookup: with vars[idOrValue] = 3, ValueB becomes vars[2]. Exceptions from
                // this lookup are not caught here.
                ValueB = XGameValue.system.vars.GetVar(XGameValue.system.vars.GetVar(idOrValue) - 1);

            } else if (type == 5) {
                // Only fields 0 to 7 are read from XTimer. A result of 0, or a field outside that
                // range, is replaced by 1.
                if (idOrValue >= 0 && idOrValue <= 7) {
                    ValueB = XTimer.GetSystemTime(idOrValue);
                    if (ValueB == 0) ValueB = 1;
                } else {
                    ValueB = 1;
                }

            }

            //检查操作
            switch (op) {
                // Op 0 assigns, 1 adds, 2 subtracts, 3 multiplies, 4 divides and 5 takes the
                // remainder. Any other op writes ValueA back unchanged. All arithmetic is int and
                // wraps on overflow.
                case 0:
                    ValueA = ValueB;
                    break;

                case 1:
                    ValueA += ValueB;
                    break;

                case 2:
                    ValueA -= ValueB;
                    break;
                case 3:
                    ValueA *= ValueB;
                    break;

                case 4:
                    // Division by zero is not performed. ValueB, which is 0, is stored instead, so
                    // 7 / 0 sets the variable to 0 rather than throwing.
                    if (ValueB != 0) {
                        ValueA /= ValueB;
                    } else {
                        ValueA = ValueB;
                    }
                    break;

                case 5:
                    // Same zero rule as division: 7 % 0 stores 0.
                    if (ValueB != 0) {
                        ValueA %= ValueB;
                    } else {
                        ValueA = ValueB;
                    }
                    break;
            }

            if (UserIndex) {
                try {
                    // Reads the index variable again to find the slot, so the write targets the
                    // same slot that ValueA came from.
                    XGameValue.system.vars.SetVar(XGameValue.system.vars.GetVar(id) - 1, ValueA);
                } catch (Exception e) {
                    e.printStackTrace();
                }

            } else {
                try {
                    XGameValue.system.vars.SetVar(id, ValueA);
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }

            return false;
        }

        private void DataToVar() {
            // Argv layout: [0] target id, [1] op, [2] operand type, [3] operand, and [5] equal to
            // "1" for index mode. Argv[4] is not read by this event.
            id = Integer.valueOf(event.Argv[0]);
            op = Integer.valueOf(event.Argv[1]);
            type = Integer.valueOf(event.Argv[2]);
            // For random operands Argv[3] is "low|high". A part that is missing or not numeric
            // falls back to 0 for low and 10 for high. For example, "5" gives the range 5 to 9.
            if (type == 2) {
                try {
                    randA = Integer.valueOf(event.Argv[3].split("\\|")[0]);
                } catch (Exception e) {
                    e.printStackTrace();
                    randA = 0;
                }

                try {
                    randB = Integer.valueOf(event.Argv[3].split("\\|")[1]);
                } catch (Exception e) {
                    e.printStackTrace();
                    randB = 10;
                }

            } else {

                // The operand is parsed as a double and truncated toward zero, so "3.9" becomes 3
                // and "-2.5" becomes -2. Text that is not numeric throws out of Init.
                idOrValue = Integer.valueOf((int) Double.parseDouble(event.Argv[3]));

            }
            // Reset on every parse, so a reused handler never keeps index mode from an earlier
            // event.
            UserIndex = false;
            if (event.Argv.length >= 6) {
                UserIndex = event.Argv[5].equals("1");
            }
        }

    }

    /**
     * 扩展变量
     *
     */
    public class IVarsEx extends IEventBase {
        /**
         * Same meaning as in IVar. DataToVar refills these fields on each Init.
         */
        int id;
        int op;
        int type;
        int idOrValue;
        int randA, randB;
        boolean UserIndex;

        @Override
        public boolean Init() {
            // Same calculation as IVar, but the target lives in varsEx. In index mode the index
            // itself is still read from vars. The varsEx data is then saved on a background
            // thread.
            DataToVar();

            int ValueA = 0;
            int ValueB = 0;
            if (UserIndex) {
                try {
                    // The 1-based index comes from vars[id] and is applied to varsEx. With
                    // vars[id] = 2, the event reads varsEx[1].
                    ValueA = XGameValue.system.varsEx.GetVar(XGameValue.system.vars.GetVar(id) - 1);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else {
                try {
                    ValueA = XGameValue.system.varsEx.GetVar(id);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            //检查类型
            if (type == 0) {
                ValueB = idOrValue;
            } else if (type == 1) {
                // The operand types match IVar: type 1 reads vars and type 3 reads varsEx.
                ValueB = XGameValue.system.vars.GetVar(idOrValue);
            }
            //随机数
            else if (type == 2) {
                try {
                    int r = randB - randA;
                    Random ran = new Random();
                    ValueB = randA + ran.nextInt(r);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            //扩展变量
            else if (type == 3) {
                ValueB = XGameValue.system.varsEx.GetVar(idOrValue);
            } else if (type == 4) {
                try {
                    // Here a failed double lookup is printed and leaves ValueB at 0.
                    ValueB = XGameValue.system.vars.GetVar(XGameValue.system.vars.GetVar(idOrValue) - 1);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else if (type == 5) {
                if (idOrValue >= 0 && idOrValue <= 7) {
                    ValueB = XTimer.GetSystemTime(idOrValue);
                    if (ValueB == 0) ValueB = 1;
                } else {
                    ValueB = 1;
                }
            }

            //检查操作
            switch (op) {
                case 0:
                    ValueA = ValueB;
                    break;
                case 1:
                    ValueA += ValueB;
                    break;
                case 2:
                    ValueA -= ValueB;
                    break;
                case 3:
                    ValueA *= ValueB;
                    break;
                case 4:
                    if (ValueB != 0) {
                        ValueA /= ValueB;
                    } else {
                        ValueA = ValueB;
                    }
                    break;
                case 5:
                    if (ValueB != 0) {
                        ValueA %= ValueB;
                    } else {
                        ValueA = ValueB;
                    }
                    break;
            }

            if (UserIndex) {
                try {
                    // Index-mode write: failures are caught. The plain write below is not wrapped,
                    // so an exception there leaves Init before the save starts.
                    XGameValue.system.varsEx.SetVar(XGameValue.system.vars.GetVar(id) - 1, ValueA);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else {
                XGameValue.system.varsEx.SetVar(id, ValueA);
            }

            //在后台线程保存扩展变量
            new Thread(new Runnable() {
                @Override
                public void run() {
                    MyUtils.saverVers(XGameValue.system.varsEx.getData());
                }
            }).start();
            return false;
        }

        private void DataToVar() {
            id = Integer.valueOf(event.Argv[0]);
            op = Integer.valueOf(event.Argv[1]);
            type = Integer.valueOf(event.Argv[2]);
            if (type == 2) {
                try {
                    randA = Integer.valueOf(event.Argv[3].split("\\|")[0]);
                } catch (Exception e) {
                    e.printStackTrace();
                    randA = 0;
                }

                try {
                    randB = Integer.valueOf(event.Argv[3].split("\\|")[1]);
                } catch (Exception e) {
                    e.printStackTrace();
                    randB = 10;
                }
            } else {
                try {
                    // Unlike IVar, the operand must be an integer string. "3.5" fails, is printed,
                    // and becomes 0.
                    idOrValue = Integer.valueOf(event.Argv[3]);
                } catch (Exception e) {
                    e.printStackTrace();
                    idOrValue = 0;
                }
            }
            UserIndex = false;
            if (event.Argv.length >= 6) {
                UserIndex = event.Argv[5].equals("1");
            }
        }
    }

    /**
     * 条件分歧
     *
     */
    public class IIF extends IEventBase {
        boolean cmpRet = false;
        boolean IsRect = false;
        boolean haveElse = false;
        Rect rect;
        int idOrValue = -1;
        int otherVar = -1;
        int op = -1;
        int type = 0;
        int id = -1;
        int picId = -1;
        int endType = -1;
        boolean bPayWait;
        String goodId = "";

        @Override
        public boolean Init() {
            // Scans forward from the current event for markers at its indent. Each code-211 event
            // records the index after it as an else entry. The first code-201 event sets endJump
            // to the index after it and stops the scan. Without a 201 marker, endJump stays 0.
            List<Integer> jumList = new ArrayList<>();

            int endJump = 0;
            for (int i = interpreter.Pos; i < interpreter.Story.length; i++) {
                DEvent e = interpreter.Story[i];
                if (e.Code == 211 && e.Indent == interpreter.Story[interpreter.Pos].Indent) {
                    jumList.add(i + 1);
                } else if (e.Code == 201 && e.Indent == interpreter.Story[interpreter.Pos].Indent) {
                    endJump = i + 1;
                    break;
                }
            }

            DataToVar();

            int ValueA = -1;
            int ValueB = -1;
            //变量
            if (type <= 1) {
                // Types 0 and 1 compare a vars or varsEx entry with a literal (otherVar 0), a vars
                // entry (otherVar 1) or a varsEx entry (otherVar 2). Any other otherVar leaves
                // ValueB at -1.
                if (type == 0)
                    ValueA = XGameValue.system.vars.GetVar(id);
                else
                    ValueA = XGameValue.system.varsEx.GetVar(id);

                if (otherVar == 0)
                    ValueB = idOrValue;
                else if (otherVar == 1)
                    ValueB = XGameValue.system.vars.GetVar(idOrValue);
                else if (otherVar == 2) {
                    ValueB = XGameValue.system.varsEx.GetVar(idOrValue);
                    Log.d("WEB", XGameValue.system.varsEx.GetVar(idOrValue) + "二周目判定：" + idOrValue);
                }

                // Ops 0 to 5 are ==, >=, <=, >, < and !=, and any other op is false. For example,
                // op 1 with vars[id] = 4 against literal 3 is true.
                switch (op) {
                    case 0:
                        cmpRet = ValueA == ValueB;
                        break;
                    case 1:
                        cmpRet = ValueA >= ValueB;
                        break;

                    case 2:
                        cmpRet = ValueA <= ValueB;
                        break;
                    case 3:
                        cmpRet = ValueA > ValueB;
                        break;
                    case 4:
                        cmpRet = ValueA < ValueB;
                        break;
                    case 5:
                        cmpRet = ValueA != ValueB;
                        break;
                    default:
                        cmpRet = false;
                        break;
                }
            }
            //鼠标
            else if (type == 2) {
                // On non-TV devices the condition is a touch inside a rectangle or a picture,
                // combined with touch move (endType 0) or touch down (any other endType). On TV it
                // is an enter-key press, and all keys are then cleared.
                if (!XVal.isTV) {
                    if (IsRect) {
                        // The rectangle was already scaled by SZoom in DataToVar and is compared
                        // with raw touch coordinates. Every edge is exclusive.
                        cmpRet = (XInput.TouchX > rect.left
                                && XInput.TouchX < rect.right
                                && XInput.TouchY > rect.top
                                && XInput.TouchY < rect.bottom)
                                && (endType == 0 ? XInput.OnTouchMove : XInput.OnTouchDown);
                    } else {
                        // Picture bounds are in scene units, so the touch is shifted by the scene
                        // offset and the bounds are scaled. With SZoom 2, SceneDX 40 and a picture
                        // spanning x 100 to 200, touch x must lie between 240 and 440. If the slot
                        // has no bitmap, cmpRet is not assigned.
                        if (XGameValue.canvas.GamePictrue[picId].getBitmap() != null) {
                            Rect r = XGameValue.canvas.GamePictrue[picId].GetRect();
                            cmpRet = (XInput.TouchX - XVal.SceneDX > r.left * XVal.SZoom
                                    && XInput.TouchX - XVal.SceneDX < r.right * XVal.SZoom
                                    && XInput.TouchY - XVal.SceneDY > r.top * XVal.SZoom
                                    && XInput.TouchY - XVal.SceneDY < r.bottom * XVal.SZoom)
                                    && (endType == 0 ? XInput.OnTouchMove : XInput.OnTouchDown);
                        }
                    }
                } else {
                    if (XInput.OnTouchEnterKey) {
                        XInput.clearAllKey();
                        cmpRet = true;
                    }
                }
            }
            //DRemberValue.isClear
            else if (type == 3) {
                // Type 3 compares the constant 999 against the operand in both branches. When
                // otherVar is not 0, 1 or 2, the operand is the literal. For example, op 1 against
                // literal 1000 is false.
                if (!DRemberValue.isClear) {
                    ValueA = 999;
                    if (otherVar == 0)
                        ValueB = idOrValue;
                    else if (otherVar == 1)
                        ValueB = XGameValue.system.vars.GetVar(idOrValue);
                    else if (otherVar == 2)
                        ValueB = XGameValue.system.varsEx.GetVar(idOrValue);
                    else
                        ValueB = idOrValue;

                    switch (op) {
                        case 0:
                            cmpRet = ValueA == ValueB;
                            break;
                        case 1:
                            cmpRet = ValueA >= ValueB;
                            break;

                        case 2:
                            cmpRet = ValueA <= ValueB;
                            break;
                        case 3:
                            cmpRet = ValueA > ValueB;
                            break;
                        case 4:
                            cmpRet = ValueA < ValueB;
                            break;
                        case 5:
                            cmpRet = ValueA != ValueB;
                            break;
                        default:
                            cmpRet = false;
                            break;
                    }
                } else {
                    ValueA = 999;
                    if (otherVar == 0)
                        ValueB = idOrValue;
                    else if (otherVar == 1)
                        ValueB = XGameValue.system.vars.GetVar(idOrValue);
                    else if (otherVar == 2)
                        ValueB = XGameValue.system.varsEx.GetVar(idOrValue);
                    else
                        ValueB = idOrValue;

                    switch (op) {
                        case 0:
                            cmpRet = ValueA == ValueB;
                            break;
                        case 1:
                            cmpRet = ValueA >= ValueB;
                            break;

                        case 2:
                            cmpRet = ValueA <= ValueB;
                            break;
                        case 3:
                            cmpRet = ValueA > ValueB;
                            break;
                        case 4:
                            cmpRet = ValueA < ValueB;
                            break;
                        case 5:
                            cmpRet = ValueA != ValueB;
                            break;
                        default:
                            cmpRet = false;
                            break;
                    }
                }
            } else if (type == 4) {
                // Type 4 is true only when Argv[3] is 3.
                cmpRet = idOrValue == 3;
            } else if (type == 5) {

                Log.d("WEB", "id:" + id);
                Log.d("WEB", "op:" + op);
                Log.d("WEB", "goodId:" + goodId);

                System.out.println("IEventMaker.IIF.Init()");
                System.out.println("!id:" + id + "\nop:" + op + "\ngoodId:" + goodId);

                // Op 0 starts a purchase of goodId under id, and op 1 queries its purchase status.
                // Either way the true branch is entered at once, without waiting for the result.
                // An id of -1 returns true before any branch is chosen or any frame is pushed.
                bPayWait = true;

                if (bPayWait) {
                    if (id == -1) return true;
                    if (op == 0) {
                        Log.d("WEB", "" + XGameValue.system.varsEx.GetVar(id));
                        Log.d("WEB", "购买");
                        GamePay.BuyGoods(id, goodId, XVal.context);
                        cmpRet = true;
                    }
                    if (op == 1) {
                        Log.d("WEB", "恢复购买");

                        GamePay.searchBuyStatus(id, goodId, XVal.context);
                        cmpRet = true;
                    }

                } else {//如果没有支付回调继续
                    cmpRet = true;
                }

            }
            //为真则创建If缩进，并跳入真区
            if (cmpRet) {
                // True: execution continues into the block, and an IFInfo holding endJump is
                // pushed so the later if events can leave the block.
                interpreter.IndentStack.add(interpreter.new IFInfo(endJump));
            }
            //为假则检查是否有else真区，如果有则创建缩进
            else if (haveElse) {
                // False with an else: the frame is pushed as well, and execution jumps to the
                // first else entry. jumList.get(0) throws if haveElse is set but no 211 marker was
                // found.
                interpreter.IndentStack.add(interpreter.new IFInfo(endJump));
                interpreter.JumpToIndex(jumList.get(0));
            }
            //否则直接跳过整个if
            else {
                // False without an else: jumps past the closing 201 marker and pushes no frame.
                interpreter.JumpToIndex(endJump);
            }
            return false;
        }


        private void DataToVar() {
            // Argv[0] picks the condition kind by substring, checked in this order: "EX", "MO",
            // "FL", "PT", "PA". Otherwise Argv[0] is a plain vars id and type keeps its field
            // value, which is 0 on a fresh handler. Argv[4] that is non-zero means an else block
            // exists, in every form.
            if (event.Argv[0].indexOf("EX") > -1) {
                type = 1;
                // The EX form is "EX|id". The id is the part after the first '|'.
                id = Integer.valueOf(event.Argv[0].split("\\|")[1]);
                op = Integer.valueOf(event.Argv[1]);
                otherVar = Integer.valueOf(event.Argv[2]);
                idOrValue = Integer.valueOf(event.Argv[3]);
                haveElse = Integer.valueOf(event.Argv[4]) != 0;

            } else if (event.Argv[0].indexOf("MO") > -1) {
                type = 2;
                // Argv[1] "0" means Argv[2] holds the rectangle "x,y,w,h", scaled by SZoom to
                // screen pixels. With SZoom 1.5, "10,20,100,50" gives left 15, top 30, right 165
                // and bottom 105. Otherwise Argv[2] is a GamePictrue index.
                IsRect = event.Argv[1].equals("0");
                if (IsRect) {
                    String[] rectArgs = event.Argv[2].split(",");
                    int x = (int) (Integer.valueOf(rectArgs[0]) * XVal.SZoom);
                    int y = (int) (Integer.valueOf(rectArgs[1]) * XVal.SZoom);
                    int w = (int) (Integer.valueOf(rectArgs[2]) * XVal.SZoom);
                    int h = (int) (Integer.valueOf(rectArgs[3]) * XVal.SZoom);
                    rect = new Rect(x, y, x + w, y + h);
                } else {

                    picId = Integer.valueOf(event.Argv[2]);
                }
                // Argv[3] of 0 fires on touch move, and any other value fires on touch down.
                endType = Integer.valueOf(event.Argv[3]);
                haveElse = Integer.valueOf(event.Argv[4]) != 0;

            } else if (event.Argv[0].indexOf("FL") > -1) {
                type = 3;
                op = Integer.valueOf(event.Argv[1]);
                otherVar = Integer.valueOf(event.Argv[2]);
                idOrValue = Integer.valueOf(event.Argv[3]);
                haveElse = Integer.valueOf(event.Argv[4]) != 0;

                for (int i = 0; i < event.Argv.length; i++) {
                    Log.d(event.Argv[i], "" + i);
                }
            } else if (event.Argv[0].indexOf("PT") > -1) {
                type = 4;
                idOrValue = Integer.valueOf(event.Argv[3]);
                haveElse = Integer.valueOf(event.Argv[4]) != 0;
            } else if (event.Argv[0].indexOf("PA") > -1) {
                type = 5;
                // The purchase id is everything after the first "PA|". goodId is Argv[2]
                // unchanged.
                String pycode = event.Argv[0].substring(event.Argv[0].indexOf("PA|") + 3);
                id = Integer.valueOf(pycode);
                op = Integer.valueOf(event.Argv[1]);
                goodId = event.Argv[2];
                idOrValue = Integer.valueOf(event.Argv[3]);
                haveElse = Integer.valueOf(event.Argv[4]) != 0;

            } else {
                id = Integer.valueOf(event.Argv[0]);
                op = Integer.valueOf(event.Argv[1]);
                otherVar = Integer.valueOf(event.Argv[2]);
                idOrValue = Integer.valueOf(event.Argv[3]);
                haveElse = Integer.valueOf(event.Argv[4]) != 0;
            }
        }
    }

    /**
     * 分支结束
     *
     */
    public class IIfEnd extends IEventBase {
        @Override
        public boolean Init() {
            // Fetches the IFInfo that IIF pushed through AuxFetchIfinfo and ignores the result.
            interpreter.AuxFetchIfinfo();
            return false;
        }
    }

    /**
     * 粒子特效
     *
     */
    public class IWeather extends IEventBase {
        @Override
        public boolean Init() {
            int id = Integer.valueOf(event.Argv[0]);
            XGameValue.canvas.StartWeather(id);
            return false;
        }
    }

    /**
     * 振动特效
     *
     */
    public class IShake extends IEventBase {
        @Override
        public boolean Init() {
            // Argv: [0] power, [1] speed, [2] "1" for a shake without end (passed as -1), [3]
            // duration in frames.
            int power = Integer.valueOf(event.Argv[0]);

            int speed = Integer.valueOf(event.Argv[1]);

            int time = 1;

            try {
                // The duration is divided by fpsZoom and truncated, and 0 is raised to 1. For
                // example, 30 with fpsZoom 2 gives 15, and 1 with fpsZoom 2 gives 0, then 1. A
                // missing or non-numeric Argv[3] also gives 1.
                time = (int) (Integer.valueOf(event.Argv[3]) / XGameValue.fpsZoom);
                if (time == 0) time = 1;
            } catch (Exception e) {
                e.printStackTrace();
                time = 1;
            }

            XGameValue.canvas.StartShack(power, speed, event.Argv[2].equals("1") ? -1 : time);

            return false;
        }
    }

    /**
     * 闪烁特效
     *
     */
    public class IFlash extends IEventBase {
        @Override
        public boolean Init() {
            int time = 1;
            try {
                // Argv[1] frames are scaled as in IShake. Argv[0] is the colour string passed to
                // XColor.
                time = (int) (Integer.valueOf(event.Argv[1]) / XGameValue.fpsZoom);
                if (time == 0) time = 1;
            } catch (Exception e) {
                time = 1;
            }

            XGameValue.canvas.StatFlash(new XColor(event.Argv[0]), time);
            return false;
        }
    }

    /**
     * 增加CG
     *
     */
    public class ICGAdd extends IEventBase {
        @Override
        public boolean Init() {

            // SaveData follows each add, so the unlocked id is written out as part of the event.
            XGameValue.system.other.AddCG(Integer.valueOf(event.Argv[0]));
            XGameValue.system.other.SaveData();
            return false;
        }
    }

    /**
     * 增加BGM
     *
     */
    public class IBGMAdd extends IEventBase {
        @Override
        public boolean Init() {
            XGameValue.system.other.AddBGM(Integer.valueOf(event.Argv[0]));
            XGameValue.system.other.SaveData();
            return false;
        }
    }

    /**
     * 图片显示
     *
     */
    public class IShowPic extends IEventBase {
        @Override
        public boolean Init() {
            // Argv[0] indexes GamePictrue, and an index outside the array throws.
            XSprite sp = XGameValue.canvas.GamePictrue[Integer.valueOf(event.Argv[0])];

            //如果之前还有图片，则必须释放
            if (sp.getBitmap() != null && !sp.getBitmap().isRecycled()) {
                // A live bitmap already in the slot is disposed before the new one is loaded. A
                // recycled bitmap is left alone.
                sp.disposeBitmap();
            }
//如果是读取路径
            boolean path = false;
            // Argv[11] "1" builds the path from a stored string: string slot Argv[12] is expanded
            // by CMessage.MadeString and prefixed with Graphics/Other/. Otherwise Argv[1] is a
            // path under Graphics/. Events with 11 or fewer arguments always use Argv[1].
            if (event.Argv.length > 11)
                path = event.Argv[11].equals("1");

            if (path) {
                String str = "Graphics/Other/" + CMessage.MadeString(
                        XGameValue.system.string.GetString(Integer.valueOf(event.Argv[12])), 0, event.Code);
                sp.setBitmap(OBitmap.LoadBitamp(str));
                // tag is replaced by a new Hashtable holding the loaded path. IDisposePic removes
                // that entry later.
                sp.tag = new Hashtable<Object, Object>();
                ((Hashtable<Object, Object>) sp.tag).put("path", str);
            } else {
                String str = "Graphics/" + event.Argv[1];
                if (true) {
                    System.out.println("显示图片时，图片路径:" + str);
                }
                sp.setBitmap(OBitmap.LoadBitamp(str));
                sp.tag = new Hashtable<Object, Object>();
                ((Hashtable<Object, Object>) sp.tag).put("path", str);
            }

            //坐标
            if (event.Argv[2].equals("1")) {
                // Argv[2] "1" means Argv[3] and Argv[4] are vars ids holding x and y. Otherwise
                // they are literal coordinates.
                sp.x = XGameValue.system.vars.GetVar(Integer.valueOf(event.Argv[3]));
                sp.y = XGameValue.system.vars.GetVar(Integer.valueOf(event.Argv[4]));
            } else {
                sp.x = Integer.valueOf(event.Argv[3]);
                sp.y = Integer.valueOf(event.Argv[4]);
            }

            // Stops any running transition on this sprite before position, zoom and opacity are
            // set directly.
            sp.stopTrans();
            sp.isReZoom = true;
            // Zoom is in percent and opacity in 0 to 255. Argv[5] 150 gives zoomX 1.5, and Argv[7]
            // 128 gives about 0.50. Values above 255 clamp to 1.
            sp.zoomX = Float.valueOf(event.Argv[5]) / 100.0f;
            sp.zoomY = Float.valueOf(event.Argv[6]) / 100.0f;
            float op = Float.valueOf(event.Argv[7]) / 255.0f;
            if (op > 1.0f) op = 1.0f;
            sp.opacity = op;
            sp.mirror = event.Argv[8].equals("1");

            sp.visible = true;

            return false;
        }
    }

    /**
     * 图片一次移动
     *
     */
    public class IMovePic extends IEventBase {
        @Override
        public boolean Init() {
            XSprite sp = XGameValue.canvas.GamePictrue[Integer.valueOf(event.Argv[0])];
            int time = 1;
            try {
                // Argv[9] frames are scaled by fpsZoom, and 0 is raised to 1. A negative Argv[9]
                // gives a negative time, and that is the only way to reach the immediate branch
                // below.
                time = (int) (Integer.valueOf(event.Argv[9]) / XGameValue.fpsZoom);
                if (time == 0) time = 1;
            } catch (Exception e) {
                e.printStackTrace();
                time = 1;
            }

            //坐标
            int tagX = 0;
            int tagY = 0;
            // Same coordinate rule as IShowPic: Argv[2] "1" reads x and y from the vars ids in
            // Argv[3] and Argv[4].
            if (event.Argv[2].equals("1")) {
                tagX = XGameValue.system.vars.GetVar(Integer.valueOf(event.Argv[3]));
                tagY = XGameValue.system.vars.GetVar(Integer.valueOf(event.Argv[4]));
            } else {
                tagX = Integer.valueOf(event.Argv[3]);
                tagY = Integer.valueOf(event.Argv[4]);
            }

            sp.stopTrans();
            sp.mirror = event.Argv[8].equals("1");

            if (time > 0) {
                // Fade, slide and scale all run over the same number of frames toward the targets.
                // fadeTo gets Argv[7] / 255 without the clamp used in the immediate branch.
                sp.fadeTo(Float.valueOf(event.Argv[7]) / 255.0f, time);
                sp.slideTo(tagX, tagY, time);
                sp.scaleTo(Float.valueOf(event.Argv[5]) / 100.0f, Float.valueOf(event.Argv[6]) / 100.0f, time);

            } else {
                // Immediate branch: the final values are set directly, with opacity clamped to 1.
                float op = Float.valueOf(event.Argv[7]) / 255.0f;
                if (op > 1.0f) {
                    op = 1.0f;
                }
                sp.opacity = op;
                sp.x = tagX;
                sp.y = tagY;
                sp.zoomX = Float.valueOf(event.Argv[5]) / 100.0f;
                sp.zoomY = Float.valueOf(event.Argv[6]) / 100.0f;
            }

            return false;
        }
    }

    /**
     * 销毁图片
     *
     */
    public class IDisposePic extends IEventBase {
        @Override
        public boolean Init() {
            XSprite sp = XGameValue.canvas.GamePictrue[Integer.valueOf(event.Argv[0])];

            // Disposes the bitmap, hides the sprite and removes the "path" entry that IShowPic
            // stored. A non-null tag of any other type would throw ClassCastException.
            if (sp.getBitmap() != null && !sp.getBitmap().isRecycled()) {
                sp.disposeBitmap();
            }
            sp.visible = false;
            if (sp.tag != null) {
                if (((Hashtable<Object, Object>) sp.tag).get("path") != null) {
                    ((Hashtable<Object, Object>) sp.tag).remove("path");
                }
            }

            return false;
        }
    }

    /**
     * 选个项开始(文字版)
     *
     */

    public class ITextDif extends IEventBase {
        @Override
        public boolean Init() {
            // Collects one jump target, the index after the marker, for each code-108 event one
            // indent deeper than this event. The scan stops at the first code-102 event at this
            // event's indent, and the index after it becomes endJump. A choice at Pos 10, indent
            // 0, with 108s at 11 and 14 and a 102 at 17, gives JumpIndex {12, 15} and endJump 18.
            List<Integer> jumList = new ArrayList<>();

            int endJump = 0;
            for (int i = interpreter.Pos; i < interpreter.Story.length; i++) {
                DEvent e = interpreter.Story[i];
                if (e.Code == 108 && e.Indent == interpreter.Story[interpreter.Pos].Indent + 1) {
                    jumList.add(i + 1);
                } else if (e.Code == 102 && e.Indent == interpreter.Story[interpreter.Pos].Indent) {
                    endJump = i + 1;
                    break;
                }
            }
            int[] JumpIndex = new int[jumList.size()];
            for (int i = 0; i < jumList.size(); i++) {
                JumpIndex[i] = jumList.get(i);
            }

            // Finish reads this BranchInfo from the top of IndentStack. ITextChoice and ITextEnd
            // fetch frames through AuxFetchBranchinfo.
            interpreter.IndentStack.add(interpreter.new BranchInfo(JumpIndex, endJump));

            // Every Argv entry is passed to the choice box.
            XGameValue.canvas.TextChoice.SetuptChoice(event.Argv);

            return false;
        }

        @Override
        public boolean Finish() {

            if (XGameValue.canvas.TextChoice.IsFinish()) {
                // Once the box reports a choice, execution jumps to the branch for choiceIndex.
                // The cast requires that the top of IndentStack is still the BranchInfo pushed in
                // Init.
                interpreter.JumpToIndex(((IMain.BranchInfo) interpreter.IndentStack.get(interpreter.IndentStack.size() - 1)).GetJumpIndex(XGameValue.canvas.TextChoice.choiceIndex));
                return true;
            }

            return false;
        }
    }

    /**
     * 选个项开始(文字版，带条件与倒计时)
     *
     */
    public class ITextDifEX extends IEventBase {
        /**
         * Frames left to choose. -200 marks no limit, 0 means timed out, and positive values count
         * down in Update.
         */
        private int choiceTime = -200;
        private int choiceTimeMax;
        Rect rect;
        /**
         * Branch taken on timeout, set in Init to the last branch index.
         */
        private int TimeIndex = -1;
        boolean cmpRet = false;
        boolean IsRect = false;
        boolean haveElse = false;
        int idOrValue = -1;
        int otherVar = -1;
        int op = -1;
        int type = 0;
        int id = -1;
        int picId = -1;
        int endType = -1;

        @Override
        public boolean Init() {
            List<Integer> jumList = new ArrayList<>();

            int endJump = 0;
            //参数以"ORGTEXT|"开头时为高级模式
            boolean advancedMode = event.Argv[0].indexOf("ORGTEXT|") > -1;
            int ChoiceArraySize;
            if (advancedMode) {
                ChoiceArraySize = Integer.valueOf(event.Argv[0].split("\\|")[1]);
            } else {
                ChoiceArraySize = event.Argv.length;
            }
            // Same marker scan as ITextDif: code 108 one indent deeper, up to code 102 at this
            // indent.
            for (int i = interpreter.Pos; i < interpreter.Story.length; i++) {
                DEvent e = interpreter.Story[i];
                if (e.Code == 108 && e.Indent == interpreter.Story[interpreter.Pos].Indent + 1) {
                    jumList.add(i + 1);
                } else if (e.Code == 102 && e.Indent == interpreter.Story[interpreter.Pos].Indent) {
                    endJump = i + 1;
                    break;
                }
            }
            int[] JumpIndex = new int[jumList.size()];
            for (int i = 0; i < jumList.size(); i++) {
                JumpIndex[i] = jumList.get(i);
            }
            //超时后跳到最后一个分支
            TimeIndex = JumpIndex.length - 1;

            interpreter.IndentStack.add(interpreter.new BranchInfo(JumpIndex, endJump));

            if (advancedMode) {
                // Advanced layout: option text at Argv[9 + 2i] and its condition at Argv[10 + 2i].
                // Empty texts are skipped, and a text containing "ORGTIMEOVER|" ends the list. An
                // option whose condition fails is left out. Kept options use their original i as
                // the Hashtable key.
                Hashtable<Integer, String> ChoiceArray = new Hashtable<>();
                for (int i = 0; i < ChoiceArraySize; i++) {
                    if (event.Argv[i * 2 + 9].length() > 0) {
                        if (event.Argv[i * 2 + 9].indexOf("ORGTIMEOVER|") > -1) {
                            break;
                        }
                        if (ChoiceIf(event.Argv[i * 2 + 10])) {
                            ChoiceArray.put(i, event.Argv[i * 2 + 9]);
                        }
                    }
                }
                // Argv[1] "1" passes -2001 for both coordinates instead of the values in Argv[2]
                // and Argv[3].
                boolean isCenter = event.Argv[1].equals("1");
                // Seconds times FPS gives frames, so 10 seconds at 60 FPS is 600. A limit of 0
                // becomes -200, which means no timeout.
                choiceTimeMax = choiceTime = Integer.valueOf(event.Argv[4]) * XVal.FPS;
                if (choiceTimeMax == 0) {
                    choiceTime = -200;
                    choiceTimeMax = -200;
                }
                XGameValue.canvas.TextChoice.SetuptChoiceEX(ChoiceArray,
                        isCenter ? -2001 : Integer.valueOf(event.Argv[2]),
                        isCenter ? -2001 : Integer.valueOf(event.Argv[3]));
                // No time bar is set up when both Argv[5] and Argv[6] are empty, or when there is
                // no positive limit. The countdown still runs in Update whenever choiceTime is
                // positive, so the timeout can happen without a visible bar.
                if (event.Argv[5].length() <= 0 && event.Argv[6].length() <= 0 || choiceTimeMax <= 0) {
                    return false;
                }
                // Argv[5] and Argv[6] go to the bar along with the current and maximum frames, and
                // Argv[7] and Argv[8] are passed as integers.
                XGameValue.canvas.TextChoice.SetupTimeBar(event.Argv[5], event.Argv[6], choiceTime, choiceTimeMax,
                        Integer.valueOf(event.Argv[7]), Integer.valueOf(event.Argv[8]));
                return false;
            }
            // The plain layout never sets the timer fields, so on a fresh handler choiceTime keeps
            // -200 and the choice cannot time out.
            XGameValue.canvas.TextChoice.SetuptChoice(event.Argv);
            return false;
        }

        @Override
        public void Update() {
            // Counts down one frame per call and stops at 0, which Finish treats as the timeout.
            // UpdateTimeBar is called every frame, even when no bar was set up.
            if (choiceTime > 0) {
                choiceTime--;
            }
            XGameValue.canvas.TextChoice.UpdateTimeBar(choiceTimeMax, choiceTime);
        }

        @Override
        public boolean Finish() {
            // A timeout takes priority over a choice made in the same frame: the box and the bar
            // are closed and branch TimeIndex is taken.
            if (choiceTime == 0) {
                XGameValue.canvas.TextChoice.CloseChoice();
                XGameValue.canvas.TextChoice.CloseTimeBar();
                interpreter.JumpToIndex(((IMain.BranchInfo) interpreter.IndentStack.get(interpreter.IndentStack.size() - 1)).GetJumpIndex(TimeIndex));
                return true;
            }
            if (!XGameValue.canvas.TextChoice.IsFinish()) {
                return false;
            }
            XGameValue.canvas.TextChoice.CloseTimeBar();
            // A negative choiceIndex ends the event without any jump.
            if (XGameValue.canvas.TextChoice.choiceIndex >= 0) {
                interpreter.JumpToIndex(((IMain.BranchInfo) interpreter.IndentStack.get(interpreter.IndentStack.size() - 1)).GetJumpIndex(XGameValue.canvas.TextChoice.choiceIndex));
            }
            return true;
        }

        /**
         * Evaluates one option's condition string with the rules of IIF. Touch conditions use
         * OnTouchClick instead of OnTouchDown, and on TV OnTouchDownKey. The parsed fields are
         * shared by every option of this event.
         */
        private boolean ChoiceIf(String ifArray) {
            //没有条件时选项总是显示
            if (ifArray == null || ifArray.length() <= 0) {
                // With no condition, the option is always shown.
                return true;
            }
            DataToVar(ifArray);
            // Reset for each option, so one option's result never carries over to the next.
            cmpRet = false;
            int ValueA = -1;
            int ValueB = -1;
            //变量
            if (type <= 1) {
                if (type == 0)
                    ValueA = XGameValue.system.vars.GetVar(id);
                else
                    ValueA = XGameValue.system.varsEx.GetVar(id);

                if (otherVar == 0)
                    ValueB = idOrValue;
                else if (otherVar == 1)
                    ValueB = XGameValue.system.vars.GetVar(idOrValue);
                else if (otherVar == 2)
                    ValueB = XGameValue.system.varsEx.GetVar(idOrValue);

                switch (op) {
                    case 0:
                        cmpRet = ValueA == ValueB;
                        break;
                    case 1:
                        cmpRet = ValueA >= ValueB;
                        break;
                    case 2:
                        cmpRet = ValueA <= ValueB;
                        break;
                    case 3:
                        cmpRet = ValueA > ValueB;
                        break;
                    case 4:
                        cmpRet = ValueA < ValueB;
                        break;
                    case 5:
                        cmpRet = ValueA != ValueB;
                        break;
                    default:
                        cmpRet = false;
                        break;
                }
            }
            //鼠标
            else if (type == 2) {
                if (!XVal.isTV) {
                    if (IsRect) {
                        cmpRet = (XInput.TouchX > rect.left
                                && XInput.TouchX < rect.right
                                && XInput.TouchY > rect.top
                                && XInput.TouchY < rect.bottom)
                                && (endType == 0 ? XInput.OnTouchMove : XInput.OnTouchClick());
                    } else {
                        if (XGameValue.canvas.GamePictrue[picId].getBitmap() != null) {
                            Rect r = XGameValue.canvas.GamePictrue[picId].GetRect();
                            cmpRet = (XInput.TouchX > r.left
                                    && XInput.TouchX < r.right
                                    && XInput.TouchY > r.top
                                    && XInput.TouchY < r.bottom)
                                    && (endType == 0 ? XInput.OnTouchMove : XInput.OnTouchClick());
                        }
                    }
                } else {
                    if (XInput.OnTouchDownKey) {
                        XInput.clearAllKey();
                        cmpRet = true;
                    }
                }
            }
            //DRemberValue.isClear
            else if (type == 3) {
                if (!DRemberValue.isClear) {
                    ValueA = 999;
                    if (otherVar == 0)
                        ValueB = idOrValue;
                    else if (otherVar == 1)
                        ValueB = XGameValue.system.vars.GetVar(idOrValue);
                    else if (otherVar == 2)
                        ValueB = XGameValue.system.varsEx.GetVar(idOrValue);
                    else
                        ValueB = idOrValue;

                    switch (op) {
                        case 0:
                            cmpRet = ValueA == ValueB;
                            break;
                        case 1:
                            cmpRet = ValueA >= ValueB;
                            break;
                        case 2:
                            cmpRet = ValueA <= ValueB;
                            break;
                        case 3:
                            cmpRet = ValueA > ValueB;
                            break;
                        case 4:
                            cmpRet = ValueA < ValueB;
                            break;
                        case 5:
                            cmpRet = ValueA != ValueB;
                            break;
                        default:
                            cmpRet = false;
                            break;
                    }
                } else {
                    ValueA = 999;
                    if (otherVar == 0)
                        ValueB = idOrValue;
                    else if (otherVar == 1)
                        ValueB = XGameValue.system.vars.GetVar(idOrValue);
                    else if (otherVar == 2)
                        ValueB = XGameValue.system.varsEx.GetVar(idOrValue);
                    else
                        ValueB = idOrValue;

                    switch (op) {
                        case 0:
                            cmpRet = ValueA == ValueB;
                            break;
                        case 1:
                            cmpRet = ValueA >= ValueB;
                            break;
                        case 2:
                            cmpRet = ValueA <= ValueB;
                            break;
                        case 3:
                            cmpRet = ValueA > ValueB;
                            break;
                        case 4:
                            cmpRet = ValueA < ValueB;
                            break;
                        case 5:
                            cmpRet = ValueA != ValueB;
                            break;
                        default:
                            cmpRet = false;
                            break;
                    }
                }
            } else if (type == 4) {
                cmpRet = idOrValue == 3;
            }
            return cmpRet;
        }

        private void DataToVar(String ifArrayIn) {
            // The condition is a comma-separated string laid out like IIF's Argv. A rectangle MO
            // condition takes four fields, which moves endType and the else flag to positions 6
            // and 7, as in "MO,0,10,20,100,50,1,0". type is reset to 0 on each call.
            String[] ifArray = ifArrayIn.split(",");
            type = 0;
            if (ifArray[0].indexOf("EX") > -1) {
                type = 1;
                id = Integer.valueOf(ifArray[0].split("\\|")[1]);
                op = Integer.valueOf(ifArray[1]);
                otherVar = Integer.valueOf(ifArray[2]);
                idOrValue = Integer.valueOf(ifArray[3]);
                haveElse = Integer.valueOf(ifArray[4]) != 0;
            } else if (ifArray[0].indexOf("MO") > -1) {
                type = 2;
                IsRect = ifArray[1].equals("0");
                if (IsRect) {
                    String[] rectArgs = Arrays.copyOfRange(ifArray, 2, 6);
                    int x = (int) (Integer.valueOf(rectArgs[0]) * XVal.SZoom);
                    int y = (int) (Integer.valueOf(rectArgs[1]) * XVal.SZoom);
                    int w = (int) (Integer.valueOf(rectArgs[2]) * XVal.SZoom);
                    int h = (int) (Integer.valueOf(rectArgs[3]) * XVal.SZoom);
                    rect = new Rect(x, y, x + w, y + h);
                } else {
                    picId = Integer.valueOf(ifArray[2]);
                }
                endType = Integer.valueOf(ifArray[IsRect ? 6 : 3]);
                haveElse = Integer.valueOf(ifArray[IsRect ? 7 : 4]) != 0;
            } else if (ifArray[0].indexOf("FL") > -1) {
                type = 3;
                op = Integer.valueOf(ifArray[1]);
                otherVar = Integer.valueOf(ifArray[2]);
                idOrValue = Integer.valueOf(ifArray[3]);
                haveElse = Integer.valueOf(ifArray[4]) != 0;
            } else if (ifArray[0].indexOf("PT") > -1) {
                type = 4;
                idOrValue = Integer.valueOf(ifArray[3]);
                haveElse = Integer.valueOf(ifArray[4]) != 0;
            } else {
                id = Integer.valueOf(ifArray[0]);
                op = Integer.valueOf(ifArray[1]);
                otherVar = Integer.valueOf(ifArray[2]);
                idOrValue = Integer.valueOf(ifArray[3]);
                haveElse = Integer.valueOf(ifArray[4]) != 0;
            }
        }
    }

    /**
     * 选项跳转到结束(文字版)
     *
     */
    public class ITextChoice extends IEventBase {
        @Override
        public boolean Init() {
            try {
                // Jumps to the FinishJumpIndex of the branch frame returned by AuxFetchBranchinfo.
                // Any exception is printed, and execution continues without a jump.
                interpreter.JumpToIndex(interpreter.AuxFetchBranchinfo().FinishJumpIndex);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return false;
        }
    }

    /**
     * 选个项开始(按钮版)
     *
     */

    public class IButtonDif extends IEventBase {
        @Override
        public boolean Init() {
            List<Integer> jumList = new ArrayList<>();

            int endJump = 0;
            // Same scan as ITextDif, but with marker code 212 one indent deeper and end code 205
            // at this indent.
            for (int i = interpreter.Pos; i < interpreter.Story.length; i++) {
                DEvent e = interpreter.Story[i];
                if (e.Code == 212 && e.Indent == interpreter.Story[interpreter.Pos].Indent + 1) {
                    jumList.add(i + 1);
                } else if (e.Code == 205 && e.Indent == interpreter.Story[interpreter.Pos].Indent) {
                    endJump = i + 1;
                    break;
                }
            }
            int[] JumpIndex = new int[jumList.size()];
            for (int i = 0; i < jumList.size(); i++) {
                JumpIndex[i] = jumList.get(i);
            }

            interpreter.IndentStack.add(interpreter.new BranchInfo(JumpIndex, endJump));

            // Each Argv entry is an "a,b,c" triple of integers turned into a DButtonIndex. Fewer
            // fields, or non-numeric text, throws out of Init after the BranchInfo has already
            // been pushed.
            DButtonIndex[] buttons = new DButtonIndex[event.Argv.length];
            for (int i = 0; i < buttons.length; i++) {
                String[] str = event.Argv[i].split(",");
                buttons[i] = new DButtonIndex(Integer.valueOf(str[0]), Integer.valueOf(str[1]), Integer.valueOf(str[2]));
            }
            XGameValue.canvas.ButtonChoice.SetuptChoice(buttons);

            return false;
        }

        @Override
        public boolean Finish() {

            if (XGameValue.canvas.ButtonChoice.IsFinish()) {
                // Jumps to the branch for the chosen button, read from the BranchInfo on top of
                // IndentStack.
                interpreter.JumpToIndex(((IMain.BranchInfo) interpreter.IndentStack.get(interpreter.IndentStack.size() - 1)).GetJumpIndex(XGameValue.canvas.ButtonChoice.choiceIndex));

                return true;
            }

            return false;
        }
    }

    /**
     * 选项跳转到结束(按钮版)
     *
     */
    public class IButtonDifChoose extends IEventBase {
        @Override
        public boolean Init() {
            // Jumps to the FinishJumpIndex of the frame returned by AuxFetchBranchinfo. Unlike
            // ITextChoice, failures are not caught here.
            interpreter.JumpToIndex(interpreter.AuxFetchBranchinfo().FinishJumpIndex);
            return false;
        }
    }

    /**
     * 选项结束(按钮版)
     *
     */
    public class IButtonDifEnd extends IEventBase {
        @Override
        public boolean Init() {
            // Fetches the BranchInfo that IButtonDif pushed and ignores it.
            interpreter.AuxFetchBranchinfo();
            return false;
        }
    }


    /**
     * 分支选项开始
     *
     */
    public class IIfChoice extends IEventBase {
        @Override
        public boolean Init() {

            // Fetches the innermost IFInfo and jumps to its FinishJumpIndex, the endJump that IIF
            // computed. A null frame leaves execution where it is.
            IMain.IFInfo i = interpreter.AuxFetchIfinfo();
            if (i != null) interpreter.JumpToIndex(i.FinishJumpIndex);
            return false;
        }
    }

    /**
     * 等待
     *
     */
    public class IWait extends IEventBase {
        int time = 0;

        @Override
        public boolean Init() {
            // Argv[0] frames are divided by fpsZoom. A wait of at least FPS frames first fades out
            // the message box.
            int timeX = (int) (Integer.valueOf(event.Argv[0]) / XGameValue.fpsZoom);
            Log.d("WEB", "等待：" + timeX);
            //等待超过一秒时先隐藏对话框
            if (timeX >= XVal.FPS) {
                XGameValue.canvas.message.MsgboxFadeOut();
            }
            if (timeX == 1) {
                time = 1;
            } else {
                time = timeX;
            }
            // Any result of 0, such as Argv[0] 1 with fpsZoom 2, is raised to 1 frame.
            if (time == 0) time = 1;
            return false;
        }

        @Override
        public void Update() {
            time--;
        }

        @Override
        public boolean Finish() {
            //长按时跳过等待
            if (XInput.OnTouchLong && time > 1) {
                time = 1;
            }
            Log.d("WEB", "等待结束");
            return time <= 0;
        }
    }

    /**
     * 循环开
     *
     */
    public class ILoop extends IEventBase {
        @Override
        public boolean Init() {

            // Finds the first code-203 event at this event's indent. It pushes a LoopInfo holding
            // the body start (Pos + 1) and, as the break target, the index after that marker.
            // Without a match nothing is pushed.
            for (int i = interpreter.Pos; i < interpreter.Story.length; i++) {
                DEvent e = interpreter.Story[i];
                if (e.Code == 203 && e.Indent == interpreter.Story[interpreter.Pos].Indent) {
                    interpreter.IndentStack.add(interpreter.new LoopInfo(interpreter.Pos + 1, i + 1));
                    break;
                }
            }
            return false;
        }


    }

    /**
     * 选项结束(文字版)
     *
     */
    public class ITextEnd extends IEventBase {
        @Override
        public boolean Init() {
            interpreter.AuxFetchBranchinfo();
            return false;
        }
    }

    /**
     * 循环结尾跳转
     *
     */
    public class ILoopAboveStart extends IEventBase {
        @Override
        public boolean Init() {
            if (interpreter.IndentStack.size() != 0) {
                // Jumps back to the start of the innermost loop. The top of IndentStack must be a
                // LoopInfo, or the cast throws. An empty stack leaves execution where it is.
                interpreter.JumpToIndex(((IMain.LoopInfo) interpreter.IndentStack.get(interpreter.IndentStack.size() - 1)).LoopIndex);
            }
            return false;
        }
    }

    /**
     * 循环内跳出
     *
     */
    public class ILoopBreaK extends IEventBase {
        @Override
        public boolean Init() {
            IMain.LoopInfo info = null;
            // Argv[0] is the number of loop levels to leave. Each pass fetches one LoopInfo, and
            // the jump uses the break index of the last one fetched, so 2 leaves two nested loops.
            for (int i = 0; i < Integer.valueOf(event.Argv[0]); i++) {
                info = interpreter.AuxFetchLoopinfo();
            }
            interpreter.JumpToIndex(info.BreakIndex);
            return false;
        }
    }

    /**
     * 自动存读档
     *
     */
    public class IAutoSaveLoad extends IEventBase {
        /**
         * Parsed from Argv by dataToVer. Init uses only type, and saveNum and deleteS stay in
         * these public fields.
         */
        public int type;
        public int saveNum;
        public boolean deleteS;

        @Override
        public boolean Init() {
            //从封包提取参数到变量
            dataToVer();
            //类型为0时自动存档
            if (type == 0)
                XSFile.Save(0);

            return false;
        }


        public void dataToVer() {
            type = Integer.valueOf(event.Argv[0]);
            Log.d("WEB", "自动：" + type);
            // Argv[1] is 1-based, so "1" becomes saveNum 0. deleteS is set only when a third
            // argument exists.
            saveNum = Integer.valueOf(event.Argv[1]) - 1;
            //如果有第3个参数且参数值为1
            if (event.Argv.length >= 3) {
                deleteS = event.Argv[2].equals("1");
            }
        }
    }

    /**
     * 播放音效
     *
     */
    public class IStartSE extends IEventBase {
        @Override
        public boolean Init() {

            // Argv[0] is a file path under Audio/, and Argv[1] is parsed as an integer and passed
            // along.
            OAudio.PalyerSE("Audio/" + event.Argv[0], Integer.valueOf(event.Argv[1]));
            return false;
        }
    }

    /**
     * 播放配音
     *
     */
    public class IStartVoice extends IEventBase {
        @Override
        public boolean Init() {

            OAudio.PalyerVoice("Audio/" + event.Argv[0], Integer.valueOf(event.Argv[1]));
            return false;
        }
    }

    /**
     * 播放背景音乐
     *
     */
    public class IStartBGM extends IEventBase {
        @Override
        public boolean Init() {

            OAudio.StartBGM("Audio/" + event.Argv[0], Integer.valueOf(event.Argv[1]));
            // Records the playing BGM path in system state, and IFadeBGM clears it.
            XGameValue.system.BgmP = "Audio/" + event.Argv[0];
            return false;
        }
    }

    /**
     * 停止BGM
     *
     */
    public class IFadeBGM extends IEventBase {
        @Override
        public boolean Init() {

            int time = 1;
            try {
                // Fade time is Argv[0] frames divided by fpsZoom, with 0 or an unparsable value
                // becoming 1.
                time = (int) (Integer.valueOf(event.Argv[0]) / XGameValue.fpsZoom);
                if (time == 0) time = 1;


            } catch (Exception e) {
                e.printStackTrace();
                time = 1;
            }
            OAudio.BgmFade(time);

            XGameValue.system.BgmP = "";
            return false;
        }
    }

    /**
     * 播放背景声音
     *
     */
    public class IStartBGS extends IEventBase {
        @Override
        public boolean Init() {

            OAudio.StartBGS("Audio/" + event.Argv[0], Integer.valueOf(event.Argv[1]));
            // Stores both the BGS path and its integer argument in system state, and IFadeBGS
            // clears the path.
            XGameValue.system.BgsP = "Audio/" + event.Argv[0];
            XGameValue.system.BgsV = Integer.valueOf(event.Argv[1]);
            return false;
        }
    }

    /**
     * 停止BGS
     *
     */
    public class IFadeBGS extends IEventBase {
        @Override
        public boolean Init() {

            int time = 1;
            try {
                // Same frame scaling as IFadeBGM.
                time = (int) (Integer.valueOf(event.Argv[0]) / XGameValue.fpsZoom);
                if (time == 0) time = 1;


            } catch (Exception e) {
                e.printStackTrace();
                time = 1;
            }
            OAudio.BgsFade(time);

            XGameValue.system.BgsP = "";
            return false;
        }
    }

    /**
     * 停止SE
     *
     */
    public class IStopSE extends IEventBase {
        @Override
        public boolean Init() {
            OAudio.StopSE();
            return false;
        }
    }

    /**
     * 停止Voice
     *
     */
    public class IStopVoice extends IEventBase {
        @Override
        public boolean Init() {
            OAudio.StopVoice();
            return false;
        }
    }

    /**
     * 字符串
     *
     */
    public class IString extends IEventBase {
        @Override
        public boolean Init() {
            // Argv[0] is the string slot. Argv[1] is expanded by CMessage.MadeString with this
            // event's code before it is stored.
            XGameValue.system.string.SetString(Integer.valueOf(event.Argv[0]), CMessage.MadeString(event.Argv[1], 0, event.Code));
            return false;
        }
    }

    /**
     * 字符串索引
     *
     */
    public class IStringEX extends IEventBase {
        @Override
        public boolean Init() {
            // Argv[0] is a 1-based vars id whose value is itself a 1-based string slot. Argv[0]
            // "3" with vars[2] = 5 writes string slot 4.
            int index = XGameValue.system.vars.GetVar(Integer.valueOf(event.Argv[0]) - 1) - 1;
            String str = CMessage.MadeString(event.Argv[1], 0, event.Code);
            Log.d("字符串索引", index + "");
            Log.d("字符串索引", str);
            XGameValue.system.string.SetString(index, str);
            return false;
        }
    }

    /**
     * 文本快进
     *
     */
    public class IQuickPlay extends IEventBase {
        @Override
        public boolean Init() {
            // Only "1" enables quick run, and any other value disables it.
            XGameValue.system.quickRun = event.Argv[0].equals("1");
            Log.d("文本快进", event.Argv[0].equals("1") + "");
            return false;
        }
    }

    /**
     * 文本自动
     *
     */
    public class IAutoPlay extends IEventBase {
        @Override
        public boolean Init() {
            // Only "1" enables auto run, and any other value disables it.
            XGameValue.system.autoRun = event.Argv[0].equals("1");
            Log.d("文本自动播放", event.Argv[0].equals("1") + "");

            return false;
        }
    }

    /**
     * 打开网页
     *
     */
    public class IOpenWeb extends IEventBase {
        @Override
        public boolean Init() {
            return false;

        }
    }

    /**
     * 调用子剧情
     *
     */
    public class ICallSubStory extends IEventBase {

        @Override
        public boolean Init() {
            // Replaces any earlier SubStory with a new IMain and starts story Argv[0] on it. Pos
            // of this interpreter is not changed here.
            interpreter.SubStory = new IMain();
            int id = Integer.valueOf(event.Argv[0]);
            interpreter.SubStory.JumpStory(id);
            return true;
        }


    }


}

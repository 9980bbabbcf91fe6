/*
 * Holds the values of an app update notice, namely several strings, a string array and an Android
 * Handler, without acting on any of them; callers fill it through the full constructor or the
 * setters and read it back through the getters.
 */
package game.update;

import android.os.Handler;

public class CheckApkUpdate {
    /**
     * Every value here is kept as a raw String, force_switch and add_time included, and none is
     * parsed or checked.
     */
    private String force_switch, tip,down_url, add_time, content, title;
    private String [] update_tips;
    private Handler handler;

    /**
     * Leaves every field null until the matching setters run.
     */
    public CheckApkUpdate() { }

    /**
     * Parameter order differs from the field declarations, with update_tips passed third, so match
     * arguments by position here.
     */
    public CheckApkUpdate(String force_switch, String tip, String[] update_tips, String down_url, String add_time,
            String content, String title, Handler handler) {
        this.force_switch = force_switch;
        this.tip = tip;
        this.update_tips = update_tips;
        this.down_url = down_url;
        this.add_time = add_time;
        this.content = content;
        this.title = title;
        this.handler = handler;
    }


    public String getForce_switch() { return force_switch; }
    public void setForce_switch(String force_switch) { this.force_switch = force_switch; }
    public String getTip() { return tip;}
    public void setTip(String tip) { this.tip = tip;}
    /**
     * Hands back the stored array reference itself, so changes to its elements show up in this
     * object.
     */
    public String[] getUpdate_tips() { return update_tips;}
    public void setUpdate_tips(String[] update_tips) {this.update_tips = update_tips;}
    public String getDown_url() { return down_url;}
    public void setDown_url(String down_url) { this.down_url = down_url;}
    public String getAdd_time() { return add_time;}
    public void setAdd_time(String add_time) { this.add_time = add_time;}
    public String getContent() { return content; }
    public void setContent(String content) { this.content = content; }
    public String getTitle() { return title;}
    public void setTitle(String title) { this.title = title;}
    public Handler getHandler() { return handler;}
    public void setHandler(Handler handler) {this.handler = handler;}
    
}

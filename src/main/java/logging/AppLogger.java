/*
 * Wraps android.util.Log with one public on/off switch per level, and each logging method checks
 * its isXxxEnabled accessor before passing the tag and the message's toString() to Log. Every
 * switch starts false, so nothing is written until a caller sets the matching field to true.
 */
package logging;

import android.util.Log;

public class AppLogger {

    // ログのタグ
    public String tag = "";

    // 各種レベルが有効か無効かを保持
    public boolean debugEnabled = false;
    public boolean errorEnabled = false;
    public boolean verboseEnabled = false;
    public boolean warnEnabled = false;
    public boolean infoEnabled = false;

    // Logger(Object)のObjectにあたる、独自Loggerのインスタンスを識別するための文字列情報を引数に取る
    // class名などを渡すといい。Android用は必須。
    public AppLogger(final Object obj) {
        // The tag is fixed once from obj.toString(), so a null obj throws NullPointerException
        // here.
        tag = obj.toString();
        debugEnabled = false; // default is false
        errorEnabled = false;
        verboseEnabled = false;
        warnEnabled = false;
        infoEnabled = false;
    }


    /**
     * The message is converted with toString() only after the level check, so a disabled level
     * never calls it, while a null message at an enabled level throws NullPointerException.
     */
    public void debug(final Object obj) {
        if (isDebugEnabled()) {
            Log.d(tag, obj.toString());
        }
    }

    public void debug(final Object obj, Throwable t) {
        if (isDebugEnabled()) {
            Log.d(tag, obj.toString(), t);
        }
    }

    public void error(final Object obj) {
        if (isErrorEnabled()) {
            Log.e(tag, obj.toString());
        }
    }

    public void error(final Object obj, Throwable t) {
        if (isErrorEnabled()) {
            Log.e(tag, obj.toString(), t);
        }
    }

    public void info(final Object obj) {
        if (isInfoEnabled()) {
            Log.i(tag, obj.toString());
        }
    }

    public boolean isDebugEnabled() {
        return debugEnabled;
    }

    public boolean isErrorEnabled() {
        return errorEnabled;
    }

    public boolean isInfoEnabled() {
        return infoEnabled;
    }

    public boolean isWarnEnabled() {
        return warnEnabled;
    }

    public void warn(final Object obj) {
        if (isWarnEnabled()) {
            android.util.Log.w(tag, obj.toString());
        }
    }

}

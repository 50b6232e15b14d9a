/*
 * Reports Lua script errors to Bugly crash reporting as caught exceptions and keeps its on/off
 * switches in shared preferences. BuglyLuaError turns a multi-line Lua error into a MyThrowable.
 * The first line supplies the tag and message through extraTag and extraException, and the later
 * lines become Java stack frames. start initialises the crash reporter and sets both switches to
 * true, while isOpen and isLuaErrorOpen read them back.
 */
package com.minelor.spartanwar.bugly;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.minelor.spartanwar.utils.data.DataUtils;
import com.tencent.bugly.crashreport.CrashReport;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class BuglyInterface {
    /**
     * Keeps the text after the last slash or backslash, so "scripts/ui/main.lua:12: nil value"
     * gives "main.lua:12: nil value". A line with no separator comes back unchanged.
     */
    public static String extraException(String s) {
        Pattern pattern = Pattern.compile(".*[\\\\/](.*)");
        Matcher m = pattern.matcher(s);
        String result = s;
        if (m.find()) {
            result = m.group(1);
        }
        return result;
    }

    static class ExceptionTag {
        public String tag ="Throwable";
        public String lineNum="0";

        public ExceptionTag(String t, String l) {
            tag=t;
            lineNum = l;
        }
    }

    /**
     * Takes the file name ending in ".lua" after the last separator, plus the first run of digits
     * after a colon. For example, "scripts/ui/main.lua:12: nil value" yields tag "main.lua" and
     * line "12". Parts that do not match keep "Throwable" and "0".
     */
    public static ExceptionTag extraTag( String s) {
        Pattern pattern = Pattern.compile(".*[\\\\/](.*).lua");
        Matcher m = pattern.matcher(s);
        String result = "Throwable";
        if (m.find()) {
            result = m.group(1)+".lua";
        }
        pattern = Pattern.compile(":([0-9]+)");
        m = pattern.matcher(s);
        String line="0";
        if (m.find()) {
            line = m.group(1);
        }
        return new ExceptionTag(result,line);
    }

    public static void BuglyLuaError(String exceptionName,String exception)
    {
        // If either argument is null, nothing is reported.
        if(exception == null || exceptionName == null)
        {
            return;
        }
        Log.i("CrashReport","PostCatchedException exception = " + exception);
        // An empty exception still splits into one empty line, so it is posted with tag
        // "Throwable" and an empty message.
        String[] lines = exception.split("\n");
        if(lines.length > 0)
        {
            MyThrowable throwable = new MyThrowable(extraTag(lines[0]).tag,extraException(lines[0]));

            if(lines.length > 1)
            {
                // Sized for every remaining line, so skipped lines leave trailing null slots that
                // the copy below drops.
                StackTraceElement[] stackTraceElements = new StackTraceElement[lines.length-1];
                int count = 0;
                for(int i=1;i<lines.length;i++)
                {
                    String line = lines[i];
                    // Empty lines and lines starting with "(C)" are ignored. A line with no line
                    // number, such as "stack traceback:", is dropped because nNum stays 0.
                    // parseInt fails only when the digits overflow an int, which also leaves 0.
                    if(line.length() > 0 && !line.startsWith("(C)") )
                    {
                        ExceptionTag nameNum = extraTag(line);
                        int nNum = 0;
                        try{
                            nNum = Integer.parseInt(nameNum.lineNum);
                        }catch (NumberFormatException e)
                        {

                        }
                        if(nNum > 0)
                        {
                            // Each kept line becomes a frame with class "Lua", the Lua file as its
                            // file name and the parsed line number.
                            StackTraceElement trackLine = new StackTraceElement("Lua","um",nameNum.tag,nNum);
                            stackTraceElements[count] = trackLine;
                            count++;
                        }
                    }
                }
                // When no frame is kept, the throwable keeps the Java stack trace captured where
                // it was created.
                if(count > 0)
                {
                    StackTraceElement[] finalTraces = new StackTraceElement[count];
                    for(int i=0;i<count;i++)
                    {
                        finalTraces[i] = stackTraceElements[i];
                    }
                    throwable.setStackTrace(finalTraces);
                }
            }
            // Posting is skipped when the os.arch property is exactly "i686".
            if( System.getProperty( "os.arch" ).compareTo("i686") != 0)
                CrashReport.postCatchedException(throwable);
        }
    }

    public static void LogD(String tag,String msg)
    {
    }

    public static  void LogE(String tag,String msg)
    {
    }

    /**
     * Both switches read false until start or a setter stores them.
     */
    public static boolean isLuaErrorOpen() {
        SharedPreferences sp = DataUtils.getSharedPreferences();
        return sp.getBoolean("buglylua", false);
    }

    public static boolean isOpen() {
        SharedPreferences sp = DataUtils.getSharedPreferences();
        return sp.getBoolean("bugly", false);
    }

    public static void setLuaErrorOpen(boolean open) {
        Log.v("bugly","set bugly luaerror open::"+open);
        DataUtils.saveBooleanValue("buglylua",open);
    }

    public static void setOpen(boolean open) {
        Log.v("bugly","set bugly by server:"+open);
        DataUtils.saveBooleanValue("bugly",open);
    }

    public static void start(Context context) {
        Log.v("bugly","init bugly");
        String appId="YOUR_BUGLY_APP_ID";
        Log.v("bugly","set bugly "+ true+":"+appId);

        CrashReport.initCrashReport(context, appId, false);
        // Both switches are turned on after initialising, whatever value was stored before.
        setOpen(true);
        setLuaErrorOpen(true);
    }

    static class MyThrowable extends Throwable {
        private String tag="Throwable";

        /**
         * toString returns only tag, so the report shows the Lua file name instead of the class
         * name.
         */
        public MyThrowable(String tag,String message) {
            super(message);
            this.tag = tag;
        }

        @Override
        public String toString() {
            return tag;
        }
    }
}

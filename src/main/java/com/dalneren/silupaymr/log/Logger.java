/*
 * Writes Android log lines only while BaseConfigure.isDebug() is true, and tags each line with its
 * level, the time of day and the calling file, method and line. The public level methods (i, d, e,
 * v) turn their arguments into one string. They hand that string, with a level label from TYPE, to
 * buildMessage, which builds the tag from the stack trace and picks the matching Log call.
 * StringBuilders for joining varargs and for the tag come from one static pool and go back to it
 * in finally blocks. Internal failures go to exception, which logs a stack trace under a fixed tag
 * without checking the debug flag.
 */
package com.dalneren.silupaymr.log;

import android.util.Log;

import com.dalneren.silupaymr.env.BaseConfigure;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.Date;
import java.util.NoSuchElementException;

import org.apache.commons.pool.ObjectPool;
import org.apache.commons.pool.impl.StackObjectPool;
import org.apache.http.impl.cookie.DateUtils;

/**
 * 日志类
 */
public class Logger {

    /**
     * Fixed tag for exception output, so those lines appear under one tag rather than a
     * caller-derived one.
     */
    private static final String ERROR = "----WARNING-----EXCEPTION------";
    /**
     * Level labels: buildMessage compares against these same entries to choose Log.d, Log.i, Log.e
     * or Log.v, so index 0 is debug, 1 is info, 2 is error and 3 is verbose.
     */
    private static String[] TYPE = {"DEBUG", "INFO", "ERROR", "VERBOSE"};

    private static StringBuilderFactory factory = new StringBuilderFactory();
    /**
     * Shared pool of builders; 10 is the most idle builders it keeps, and the factory clears each
     * one as it is returned.
     */
    private static ObjectPool<StringBuilder> pool = new StackObjectPool<StringBuilder>(Logger.factory, 10) ;

    /**
     * 普通信息
     *
     * @param msg
     */
    public static void i(Object msg) {
        if (BaseConfigure.isDebug() && (null != msg)) {
            try {
                buildMessage(msg.toString(), TYPE[1]);
            } catch (Exception e) {
               exception(e);
            }
        }
    }

    /**
     * 调试信息
     *
     * @param msg
     */
    public static void d(Object msg) {
        if (BaseConfigure.isDebug() && null != msg) {
            buildMessage(msg.toString(), TYPE[0]);
        }
    }

    /**
     * 打印调试信息
     *
     * @param msgs
     */
    public static void d(Object... msgs) {
        if (BaseConfigure.isDebug() && null != msgs) {
            StringBuilder stringBuilder = null;
            try {
                stringBuilder = pool.borrowObject();
                // Only non-null entries are appended and there is no separator, so d("a", null, 5)
                // logs "a5".
                for (Object msg : msgs) {
                    if (null != msg) {
                        if(msg instanceof String){
                            stringBuilder.append((String) msg) ;
                        }else {
                            stringBuilder.append(msg);
                        }
                    }
                }
                // The joined text becomes a String before buildMessage borrows its own builder, so
                // two pooled builders are out at once during this call.
                buildMessage(stringBuilder.toString(), TYPE[0]);
            }catch (Exception e){
                exception(e);
            }finally {
                try {
                    pool.returnObject(stringBuilder);
                }catch (Exception e){
                    exception(e);
                }
            }
        }
    }

    /**
     * 打印更多信息
     *
     * @param msgs
     */
    public static void i(Object... msgs) {
        if (BaseConfigure.isDebug() && null != msgs) {
            StringBuilder stringBuilder = null;
            try {
                stringBuilder = pool.borrowObject();
                for (Object msg : msgs) {
                    if (null != msg) {
                        if(msg instanceof String){
                            stringBuilder.append((String) msg) ;
                        }else {
                            stringBuilder.append(msg);
                        }
                    }
                }
                buildMessage(stringBuilder.toString(), TYPE[1]);
            } catch (Exception e) {
                exception(e);
            }finally {
                try{
                    pool.returnObject(stringBuilder);
                }catch (Exception e){
                    exception(e);
                }
            }
        }
    }

    /**
     * @param info
     * @param t
     */
    public static void e(String info, Throwable t) {
        if (BaseConfigure.isDebug()) {
            // getStack returns null for a null Throwable, which this concatenation prints as
            // "null".
            buildMessage(info + "\n" + getStack(t), TYPE[2]);
        }
    }

    /**
     * @param info
     */
    public static void e(String info) {
        if (BaseConfigure.isDebug()) {
            buildMessage(info, TYPE[2]);
        }
    }

    /**
     * @param info
     */
    public static void v(String info) {
        if (BaseConfigure.isDebug()) {
            buildMessage(info, TYPE[3]);
        }
    }

    /**
     * 输出异常
     *
     * @param t
     */
    public static void exception(Throwable t) {
        // Runs without checking the debug flag, so exceptions are logged in every build.
        Log.d(ERROR, "〓〓〓〓〓〓〓〓〓〓〓〓〓〓〓〓〓〓〓〓〓〓〓〓〓〓〓〓〓〓〓〓");
        Log.e(ERROR, getStack(t));
        Log.d(ERROR, "〓〓〓〓〓〓〓〓〓〓〓〓〓〓〓〓〓〓〓〓〓〓〓〓〓〓〓〓〓〓〓〓");
    }

    /**
     * 获取异常堆栈
     *
     * @param t
     * @return
     */
    private static String getStack(Throwable t) {
        String result = null;
        if (null != t) {
            ByteArrayOutputStream baos = null;
            PrintStream printStream = null;
            try {
                baos = new ByteArrayOutputStream();
                printStream = new PrintStream(baos);
                t.printStackTrace(printStream);
                result = baos.toString();
                baos.close();
                printStream.close();
            } catch (Exception e) {
                // If printing the trace fails, falls back to the throwable's own string form.
                result = t.toString();
            }
        }
        return result;
    }

    /**
     * 日志组合
     *
     * @param msg
     */
    private static void buildMessage(String msg, String type) {
        // Index 0 is buildMessage, 1 is the public level method and 2 is the code that called it.
        // This holds only while each level method calls buildMessage directly; another wrapper
        // layer would shift the reported caller.
        StackTraceElement[] stackTraceElements = new Throwable().fillInStackTrace().getStackTrace();
        StackTraceElement caller = stackTraceElements[2];
        StringBuilder stringBuilder = null;
        try {
            stringBuilder = pool.borrowObject();
            stringBuilder.append("[").append(type).append("]");
            stringBuilder.append("[").append(DateUtils.formatDate(new Date(), "HH:mm:ss,SSS")).append("]");
            stringBuilder.append(caller.getFileName().replaceAll("\\.java", "")).append(":");
            stringBuilder.append(caller.getMethodName()).append("(").append(caller.getLineNumber()).append(")").append(" ");

            if (TYPE[0].equals(type)) {
                Log.d(stringBuilder.toString(), msg);
            } else if (TYPE[1].equals(type)) {
                Log.i(stringBuilder.toString(), msg);
            } else if (TYPE[2].equals(type)) {
                Log.e(stringBuilder.toString(), msg);
            } else if (TYPE[3].equals(type)) {
                Log.v(stringBuilder.toString(), msg);
            }
        } catch (NoSuchElementException ne) {

            exception(ne);

        } catch (IllegalStateException se) {

            exception(se);

        } catch (Exception e) {
           exception(e);
        } finally {
            try {
                pool.returnObject(stringBuilder);
            } catch (Exception e) {
                exception(e);
            }
        }
    }

}

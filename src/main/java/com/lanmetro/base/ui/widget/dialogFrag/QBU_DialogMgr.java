/*
 * Routes dialog requests through one shared instance. createDialog builds a builder by reflection
 * and hands it the inner QBU_DialogManagerInterface. When that builder asks to show, a main-thread
 * call with an Activity context builds the dialog in place. Any other call parks the data and
 * callback in maps under a timestamp key and starts a host activity carrying that key.
 * getDialogData and getDialogInstCallback hand each entry back once by key, setDialogActivity
 * records the host, and closeDialog tears down whichever path is active.
 */
package com.lanmetro.base.ui.widget.dialogFrag;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import androidx.appcompat.app.AppCompatActivity;

import com.lanmetro.base.ui.R;
import com.lanmetro.base.ui.widget.dialogFrag.builder.QBU_DialogBuilderBase;
import com.lanmetro.common.library.util.QCL_AndroidDevice;
import com.lanmetro.debugtools.DebugLog;

import java.lang.reflect.InvocationTargetException;
import java.util.HashMap;

public final class QBU_DialogMgr {
    private static QBU_DialogMgr sInstance;

    public interface QBU_DialogManagerInterface {
        void showDialog(Context context, Class<?> dlgCls, Object dialogData);

        void showDialog(Context context, Class<?> dlgCls, Object dialogData, QBU_DialogBuilderBase.OnDialogInstCallback onDialogInstCallback);

        QBU_DialogActivityFragment.DialogBase createMainLoopDialog(Context context, Class<?> dlgCls, Object dialogData);
    }

    /**
     * Pending dialog data for the activity path, keyed by the System.currentTimeMillis value sent
     * in the intent; reads remove entries and closeDialog clears the map.
     */
    private HashMap<Long, Object> mDialogDataHashMap = new HashMap<Long, Object>();
    /**
     * Pending show callbacks under the same keys; closeDialog does not clear this map, so an entry
     * stays until its key is read.
     */
    private HashMap<Long, QBU_DialogBuilderBase.OnDialogInstCallback> mDialogInstCallbackHashMap = new HashMap<>();
    private Activity mTopActivity = null;
    private Activity mDialogActivity = null;
    private QBU_DialogActivity.IDialogMethod mIDialogMethod = null;

    /**
     * The in-process dialog built on the main thread; only one is tracked, and a new request
     * replaces it only when it is not showing.
     */
    private QBU_DialogActivityFragment.DialogBase mCustomMainLooperDialog = null;

    public static synchronized QBU_DialogMgr getInstance() {
        if (sInstance == null) {
            sInstance = new QBU_DialogMgr();
        }
        return sInstance;
    }

    /**
     * Uses remove, so each key yields its data once; a second call with the same key, or an
     * unknown key, gets null.
     */
    protected Object getDialogData(Long dialogID) {
        return mDialogDataHashMap.remove(dialogID);
    }

    protected QBU_DialogBuilderBase.OnDialogInstCallback getDialogInstCallback(Long dialogID) {
        return mDialogInstCallbackHashMap.remove(dialogID);
    }

    /**
     * Calls dialogBuilder.dialogDataBuilder's (Context, Class, QBU_DialogManagerInterface)
     * constructor, passing the target dialog class and the inner interface so the builder can call
     * back here. Reflection failures are printed and null is returned, and the cast to T is
     * unchecked.
     */
    public <T extends QBU_DialogBuilderBase> T createDialog(Context context, QBU_DialogDef.Mode<T> dialogBuilder) {
        Object object = null;
        try {
            object = dialogBuilder.dialogDataBuilder.getDeclaredConstructor(Context.class, Class.class, QBU_DialogManagerInterface.class).newInstance(context, dialogBuilder.dialogClass, mQBU_DialogManagerInterface);
        } catch (InstantiationException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            e.printStackTrace();
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        }

        return (T) object;
    }

    protected void setDialogActivity(Activity activity, QBU_DialogActivity.IDialogMethod dialogMethod) {
        mDialogActivity = activity;
        mIDialogMethod = dialogMethod;
    }

    public QBU_DialogActivityFragment.DialogBase getCustomMainLooperDialog() {
        return mCustomMainLooperDialog;
    }

    private QBU_DialogManagerInterface mQBU_DialogManagerInterface = new QBU_DialogManagerInterface() {
        @Override
        public void showDialog(Context context, Class<?> dlgCls, Object dialogData) {
            showDialog(context, dlgCls, dialogData, null);
        }

        @Override
        public void showDialog(Context context, Class<?> dlgCls, Object dialogData, QBU_DialogBuilderBase.OnDialogInstCallback onDialogInstCallback) {
            if (context != null) {
                // Building in place needs both the main thread and an Activity context; an
                // application context or a worker thread goes through the host activity instead.
                if (Looper.myLooper() == Looper.getMainLooper() && context instanceof Activity) {
                    DebugLog.log("Caller is from main looper");
                    try {
                        // While the tracked dialog is still showing, no new one is made and the
                        // callback receives the existing Dialog; dialogData is ignored.
                        if (mCustomMainLooperDialog != null && mCustomMainLooperDialog.isShow()) {
                            DebugLog.log("CustomMainLooperDialog is showing");
                            if (onDialogInstCallback != null) {
                                onDialogInstCallback.onShowDialog(mCustomMainLooperDialog.getDialog());
                            }
                        } else {
                            // dlgCls must be a QBU_DialogActivityFragment.DialogBase subclass with
                            // a (Context) constructor; a missing constructor lands in the catch
                            // below, but a wrong type throws an uncaught ClassCastException.
                            mCustomMainLooperDialog = (QBU_DialogActivityFragment.DialogBase) dlgCls.getDeclaredConstructor(Context.class).newInstance(context);
                            // With null dialogData the new instance is still stored as the tracked
                            // dialog but never shown.
                            if (mCustomMainLooperDialog != null && dialogData != null) {
                                mCustomMainLooperDialog.newDialogInstance(dialogData, null);
                                mCustomMainLooperDialog.setOnDialogShowInstCallback(onDialogInstCallback);
                                mCustomMainLooperDialog.setDialogClass(dlgCls);
                                // dialogData must be a QBU_DialogDef.DialogData for this cast; the
                                // full-screen branch also needs an AppCompatActivity context and
                                // passes no listener.
                                if (((QBU_DialogDef.DialogData) dialogData).fullScreen) {
                                    QBU_DialogFullScreenFragment.showDialog(((AppCompatActivity) context).getSupportFragmentManager(), mCustomMainLooperDialog.getBuilder(), null);
                                } else {
                                    mCustomMainLooperDialog.show();
                                }
                            }
                        }
                    } catch (InstantiationException e) {
                        e.printStackTrace();
                    } catch (IllegalAccessException e) {
                        e.printStackTrace();
                    } catch (InvocationTargetException e) {
                        e.printStackTrace();
                    } catch (NoSuchMethodException e) {
                        e.printStackTrace();
                    }
                } else {
                    Intent intent = null;
                    // dialogData is cast and read before any check, so this path needs a non-null
                    // QBU_DialogDef.DialogData; its fullScreen flag picks which host activity
                    // receives the intent.
                    if (((QBU_DialogDef.DialogData) dialogData).fullScreen) {
                        intent = QBU_DialogFullScreenActivity.getPreparedIntent(context);
                    } else {
                        intent = QBU_DialogActivity.getPreparedIntent(context);
                    }
                    if (dlgCls != null) {
                        // The millisecond clock is the only key, so two requests in the same
                        // millisecond share it and the later one's data and callback replace the
                        // earlier's.
                        Long currentTime = System.currentTimeMillis();
                        mDialogDataHashMap.put(currentTime, dialogData);
                        if (onDialogInstCallback != null) {
                            mDialogInstCallbackHashMap.put(currentTime, onDialogInstCallback);
                        }
                        intent.putExtra("intent_extra_custom_dialog_class", dlgCls);
                        intent.putExtra("intent_extra_custom_dialog_data", currentTime);
                        context.startActivity(intent);
                    }
                }
            }
        }

        @Override
        public QBU_DialogActivityFragment.DialogBase createMainLoopDialog(Context context, Class<?> dlgCls, Object dialogData) {
            try {
                // Built the same way as in showDialog but returned untracked, so closeDialog and
                // getShowingDialogClass never see it.
                QBU_DialogActivityFragment.DialogBase dialogBase = (QBU_DialogActivityFragment.DialogBase) dlgCls.getDeclaredConstructor(Context.class).newInstance(context);
                if (dialogBase != null && dialogData != null) {
                    dialogBase.newDialogInstance(dialogData, null);
                    dialogBase.setDialogClass(dlgCls);
                    return dialogBase;
                }
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            } catch (InstantiationException e) {
                e.printStackTrace();
            } catch (InvocationTargetException e) {
                e.printStackTrace();
            } catch (NoSuchMethodException e) {
                e.printStackTrace();
            }
            return null;
        }
    };

    /**
     * True from a setDialogActivity call with a non-null activity until closeDialog; a dialog
     * shown on the main thread does not count.
     */
    public boolean isDialogFragmentShow() {
        return mDialogActivity != null;
    }

    public Class getShowingDialogClass(Context context) {
        // Applies the same thread and context test as showDialog, so querying from a different
        // kind of context than the one used to show reads the other path.
        if (Looper.myLooper() == Looper.getMainLooper() && context instanceof Activity) {
            if (mCustomMainLooperDialog != null) {
                return mCustomMainLooperDialog.getDialogClass();
            }
        } else {
            if (mIDialogMethod != null) {
                return mIDialogMethod.getDialogClass();
            }
        }
        return null;
    }

    public void closeDialog() {
        try {
            // A registered host activity takes precedence and is finished, leaving any in-process
            // dialog alone; otherwise the tracked in-process dialog is dismissed and dropped.
            if (mDialogActivity == null) {
                if (mCustomMainLooperDialog != null) {
                    mCustomMainLooperDialog.setDialogClass(null);
                    mCustomMainLooperDialog.dismiss();
                    mCustomMainLooperDialog = null;
                }
            } else {
                if (mDialogActivity != null) {
                    mDialogActivity.finish();
                    mDialogActivity = null;
                }
                if (mIDialogMethod != null) {
                    mIDialogMethod = null;
                }
            }
            mDialogDataHashMap.clear();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public Activity getTopActivity() {
        return mTopActivity;
    }

    public void setTopActivity(Activity activity) {
        mTopActivity = activity;
    }

    /**
     * Shows or hides the foot view of the multi-item dialog list.
     *
     * @param isShow         Whether to display the foot view.
     * @param defOnclickText The text to be displayed on the left.
     * @param text           The text to be displayed on the right.
     */
    public void showHideMultiItemDialogListItemFootView(boolean isShow, String defOnclickText, String text) {
        if (mIDialogMethod != null) {
            mIDialogMethod.showHideMultiItemDialogListItemFootView(isShow, defOnclickText, text);
        }
    }

    public static int getDialogThemeResId() {
        // Rounded-corner style when the device supports it, otherwise the default theme
        if (QCL_AndroidDevice.isSupportUiRounded()) {
            return R.style.qbu_round_corners_dialog;
        } else {
            return 0;
        }
    }


}

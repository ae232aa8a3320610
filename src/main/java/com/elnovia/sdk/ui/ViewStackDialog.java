/*
 * Hosts a stack of views inside one dialog and shows the top of the stack as its content.
 * pushView, pop, replaceView and popToClass change the stack and then set the new top as content,
 * and setContentView links each BaseView to this dialog. Back presses go to the top view's goBack.
 * Dismissing the dialog finishes every BaseView still on the stack and then empties it.
 */
package com.elnovia.sdk.ui;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import java.util.Stack;

/**
 * SDK 视图栈对话框
 * 管理视图嵌套的对话框，支持压入/弹出/替换视图
 */
public class ViewStackDialog extends Dialog {

    /**
     * The bottom holds the first view shown; the top is the current content.
     */
    private Stack<View> views = new Stack<View>();

    public ViewStackDialog(Context context) {
        super(context);
    }

    public ViewStackDialog(Context context, boolean cancelable) {
        // Uses a fixed theme resource id and no title bar.
        super(context, 16973841);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // API 14 and later set a dim amount of 0.5; older versions add blur and dim flags instead.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
            getWindow().setDimAmount(0.5f);
        } else {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_BLUR_BEHIND);
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        }
        setCancelable(cancelable);
        initDismissListener();
    }

    public ViewStackDialog(Context context, View view, boolean cancelable) {
        super(context, 16973841);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
            getWindow().setDimAmount(0.5f);
        } else {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_BLUR_BEHIND);
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        }
        setCancelable(cancelable);
        initDismissListener();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Keeps the keyboard hidden when the dialog opens, and resizes the window when the
        // keyboard appears.
        getWindow().setSoftInputMode(
                WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN
                        | WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
    }

    @Override
    public void setContentView(View view) {
        super.setContentView(view);
        // Only BaseView instances get the back reference to this dialog; other views are shown but
        // not linked.
        if (view instanceof BaseView) {
            ((BaseView) view).setParentObj(this);
        }
    }

    public static void showView(Context context, View view, boolean cancelable) {
        ViewStackDialog dialog = new ViewStackDialog(context, view, cancelable);
        // Pushing puts the view on the stack and sets it as content before the dialog is shown.
        dialog.pushView(view);
        dialog.show();
    }

    /**
     * Returns the live stack, not a copy; changes made through it skip setContentView.
     */
    public Stack<View> getViews() {
        return views;
    }

    public void pop() {
        // With one view or none left, popping closes the whole dialog instead of leaving it empty.
        if (views.size() <= 1) {
            dismiss();
            return;
        }
        views.pop();
        setContentView(views.peek());
    }

    public void pushView(View view) {
        views.push(view);
        setContentView(view);
    }

    public void replaceView(View view) {
        // Requires a non-empty stack; Stack.pop throws EmptyStackException otherwise.
        views.pop();
        pushView(view);
    }

    /**
     * Matches the exact fully qualified class name, so a subclass does not count. The first pass
     * leaves the stack untouched when no view matches or className is empty. Example: for stack
     * [A, B, C] with target A, it pops C and B, shows A and returns true.
     */
    public boolean popToClass(String className) {
        if (views.isEmpty()) {
            return false;
        }
        boolean found = false;
        for (View view : views) {
            String viewClassName = view.getClass().getName();
            if (!TextUtils.isEmpty(className) && className.equals(viewClassName)) {
                found = true;
                break;
            }
        }
        if (!found) {
            return false;
        }
        while (!views.isEmpty()) {
            View top = views.peek();
            String topClassName = top.getClass().getName();
            if (!TextUtils.isEmpty(className) && className.equals(topClassName)) {
                setContentView(top);
                return true;
            }
            views.pop();
        }
        return false;
    }

    private void initDismissListener() {
        setOnDismissListener(new OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                // Each remaining BaseView is finished and the stack is cleared, so a later show
                // starts with no views.
                if (views.isEmpty()) {
                    return;
                }
                for (View view : views) {
                    if (view instanceof BaseView) {
                        ((BaseView) view).finish();
                    }
                }
                views.clear();
            }
        });
    }

    /**
     * 系统返回键处理，委托给栈顶视图
     */
    @Override
    public void onBackPressed() {
        if (views.isEmpty()) {
            dismiss();
            return;
        }
        // An empty stack closes the dialog. A top view that is not a BaseView does nothing on
        // back.
        View view = views.peek();
        if (view instanceof BaseView) {
            ((BaseView) view).goBack();
        }
    }
}

/*
 * Keeps a process-wide stack of open dialogs and tells an optional listener when one is pushed or
 * popped. Dialogs implement BnDialogFragment to supply a tag and a dismiss hook. push and pop pass
 * that tag to the listener, while clear calls each dialog's own dismiss hook and does not notify
 * the listener.
 */
package com.jaltano.sdk.utils;

import java.util.ArrayList;
import java.util.List;
import java.util.Stack;

public class BnDialogFragmentManager {

    private Stack<BnDialogFragment> fragments = new Stack<>();
    private OnDialogActionListener onDialogActionListener;

    public static volatile BnDialogFragmentManager bnDialogFragmentManager;

    /**
     * A synchronized method with double-checked locking on the volatile field; the first call
     * creates the single instance.
     */
    public synchronized static BnDialogFragmentManager getInstance() {
        if (bnDialogFragmentManager == null) {
            synchronized (BnDialogFragmentManager.class) {
                if (bnDialogFragmentManager == null) {
                    bnDialogFragmentManager = new BnDialogFragmentManager();
                }
            }
        }
        return bnDialogFragmentManager;
    }

    private BnDialogFragmentManager() {

    }

    public void push(BnDialogFragment fragment) {
        if (fragments != null) {
            fragments.push(fragment);
            if (onDialogActionListener != null) {
                // Runs after the push, so the listener sees the new dialog already on the stack.
                onDialogActionListener.onDialogShow(fragment.getBnDialogTag());
            }
        }
    }

    public BnDialogFragment pop() {
        if (fragments != null && fragments.size() > 0) {
            BnDialogFragment fragment = fragments.pop();
            if (onDialogActionListener != null) {
                onDialogActionListener.onDialogDismiss(fragment.getBnDialogTag());
            }
            return fragment;
        }
        // An empty stack returns null and notifies nobody.
        return null;
    }

    public void clear() {
        if (fragments != null) {
            List<BnDialogFragment> tempList = new ArrayList(fragments);
            // The stack is emptied before the hooks run, so a dismiss hook that calls pop gets
            // null instead of removing another dialog.
            fragments.clear();
            // Walks from the last pushed to the first, so pushes A, B, C are dismissed as C, B, A.
            for (int i = tempList.size() - 1; i >= 0; i--) {
                tempList.get(i).onBnDialogDismiss();
            }
        }
    }

    /*****************************************注册监听接口********************************************/
    public void setOnDialogActionListener(OnDialogActionListener onDialogActionListener) {
        this.onDialogActionListener = onDialogActionListener;
    }

    /****************************************监听接口***************************************************/
    public interface OnDialogActionListener {

        void onDialogShow(String fragmentTag);

        void onDialogDismiss(String fragmentTag);
    }

    public interface BnDialogFragment {

        String getBnDialogTag();

        void onBnDialogDismiss();
    }
}

/*
 * Defers lifecycle calls to a delegate of type T that arrives later through attachListener. Until
 * the delegate exists, each call is queued as a prioritized Callback, and any saved state is
 * merged into pendingState. When the listener fires, it sets the delegate, runs the queued
 * callbacks in order, then clears the queue and the pending state. createView returns a
 * FrameLayout at once and shows an error view in it until the delegate's view replaces it.
 */
package unnamed;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.LinkedList;

public abstract class PluginFragment<T extends FragmentLifecycle> {
    public T delegate;
    /**
     * Created lazily in whenReady; the listener is attached only after this list exists.
     */
    LinkedList<Callback> pendingCallbacks;
    /**
     * Merged saved state from the queued calls, returned by saveState while no delegate exists.
     */
    Bundle pendingState;

    /**
     * Clears the queue after running it, so no callback runs twice once the delegate is set.
     */
    private final DelegateListener<T> listener = new DelegateListener<T>() {
        @Override
        public void onEvent(T value) {
            delegate = value;
            for (Callback callback : pendingCallbacks) {
                callback.execute();
            }
            pendingCallbacks.clear();
            pendingState = null;
        }
    };

    /**
     * Called from whenReady on every queued call, so it can run more than once before the delegate
     * arrives.
     */
    public abstract void attachListener(DelegateListener<T> callback);

    /**
     * Shows ErrorMessageHelper's message for the current error code; the button, added only when
     * action text exists, starts the intent for that same code.
     */
    private static void showErrorView(final FrameLayout container) {
        final Context context = container.getContext();
        final int code = ErrorMessageHelper.getErrorCode(context);
        String message = ErrorMessageHelper.getErrorMessage(context, code);
        String action = ErrorMessageHelper.getActionText(context, code);
        LinearLayout layout = new LinearLayout(container.getContext());
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setLayoutParams(new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.WRAP_CONTENT,
                FrameLayout.LayoutParams.WRAP_CONTENT));
        container.addView(layout);

        TextView textView = new TextView(container.getContext());
        textView.setLayoutParams(new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.WRAP_CONTENT,
                FrameLayout.LayoutParams.WRAP_CONTENT));
        textView.setText(message);
        layout.addView(textView);

        if (action != null) {
            Button button = new Button(context);
            button.setLayoutParams(new FrameLayout.LayoutParams(
                    FrameLayout.LayoutParams.WRAP_CONTENT,
                    FrameLayout.LayoutParams.WRAP_CONTENT));
            button.setText(action);
            layout.addView(button);
            button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    context.startActivity(ErrorMessageHelper.getActionIntent(code));
                }
            });
        }
    }

    public final FrameLayout createView(final LayoutInflater inflater, final ViewGroup container,
            final Bundle savedInstanceState) {
        final FrameLayout frameLayout = new FrameLayout(inflater.getContext());
        // If the delegate already exists, whenReady runs this callback at once, so the view is
        // added before the null check below and no error view appears.
        whenReady(savedInstanceState, new Callback() {
            @Override
            public int getPriority() {
                return 2;
            }

            @Override
            public void execute() {
                // Removes the error view added while the delegate was missing.
                frameLayout.removeAllViews();
                View view = delegate.onCreateView(inflater, container, savedInstanceState);
                frameLayout.addView(view);
            }
        });
        if (delegate == null) {
            showErrorView(frameLayout);
        }
        return frameLayout;
    }

    /**
     * Pops from the tail while the priority is at or above the limit and stops at the first lower
     * one; for example priorities [0, 1, 2, 5] with limit 2 leave [0, 1], but [2, 0, 5] leave [2,
     * 0].
     */
    public final void removeCallbacksFrom(int priority) {
        while (!pendingCallbacks.isEmpty() && pendingCallbacks.getLast().getPriority() >= priority) {
            pendingCallbacks.removeLast();
        }
    }

    public final void saveState(Bundle savedInstanceState) {
        if (delegate != null) {
            delegate.onSaveInstanceState(savedInstanceState);
        } else if (pendingState != null) {
            savedInstanceState.putAll(pendingState);
        }
    }

    public final void whenReady(Bundle savedInstanceState, Callback callback) {
        if (delegate != null) {
            callback.execute();
            return;
        }
        if (pendingCallbacks == null) {
            pendingCallbacks = new LinkedList<Callback>();
        }
        pendingCallbacks.add(callback);
        // The first state is cloned; later states are merged into it, and their keys overwrite
        // earlier ones.
        if (savedInstanceState != null) {
            if (pendingState == null) {
                pendingState = (Bundle)savedInstanceState.clone();
            } else {
                pendingState.putAll(savedInstanceState);
            }
        }
        attachListener(listener);
    }

    /**
     * Priorities used in this file: inflate 0, create 1, createView 2 and destroy view 5.
     */
    public interface Callback {
        public int getPriority();

        public void execute();
    }

    public static final class InflateCallback implements PluginFragment.Callback {
        final Bundle extras;
        final Activity activity;
        final Bundle savedInstanceState;
        final PluginFragment fragment;

        public InflateCallback(PluginFragment fragment, Activity activity, Bundle savedInstanceState,
                Bundle extras) {
            this.fragment = fragment;
            this.activity = activity;
            this.savedInstanceState = savedInstanceState;
            this.extras = extras;
        }

        @Override
        public final int getPriority() {
            return 0;
        }

        @Override
        public final void execute() {
            fragment.delegate.onInflate(activity, savedInstanceState, extras);
        }
    }

    public static final class CreateCallback implements PluginFragment.Callback {
        final PluginFragment fragment;
        final Bundle savedState;

        public CreateCallback(PluginFragment fragment, Bundle savedState) {
            this.fragment = fragment;
            this.savedState = savedState;
        }

        @Override
        public final int getPriority() {
            return 1;
        }

        @Override
        public final void execute() {
            fragment.delegate.onCreate(savedState);
        }
    }

    public static final class DestroyViewCallback implements PluginFragment.Callback {
        final PluginFragment fragment;

        public DestroyViewCallback(PluginFragment fragment) {
            this.fragment = fragment;
        }

        @Override
        public final int getPriority() {
            return 5;
        }

        @Override
        public final void execute() {
            fragment.delegate.onDestroyView();
        }
    }
}

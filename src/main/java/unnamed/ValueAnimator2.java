/*
 * Time-based animator that drives PropertyValuesHolder2 objects through an interpolated fraction,
 * with start delay, repeat and reverse. Animators sit in per-thread lists. start puts one in the
 * pending list and posts ANIMATION_START to the thread's AnimationHandler, which moves it to the
 * active list or, if it has a start delay, to the delayed list. Each frame message promotes
 * delayed animators whose delay has passed, advances every active one, ends the finished ones and
 * reposts itself while any remain. mPlayingState is 0 before the first frame and after an end, 1
 * while playing, and 2 after startAtTime seeks.
 */
package unnamed;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.AndroidRuntimeException;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.AnimationUtils;
import android.view.animation.Interpolator;

import java.util.ArrayList;
import java.util.HashMap;

public final class ValueAnimator2 extends Animator2 {
	long mStartTime;
	/**
	 * -1 means no seek; otherwise it is the elapsed time that the first frame in state 0 anchors
	 * to, after which it is reset to -1.
	 */
	long mSeekTime = -1;
	private boolean mReversing = false;
	private int mCurrentIteration = 0;
	public float mCurrentFraction = 0;
	private boolean mDelayStarted = false;	
	public int mPlayingState = 0;
	public boolean mRunning = false;
	public boolean mStarted = false;
	boolean mInitialized = false;	
	public PropertyValuesHolder2[] mValues;
	HashMap<String, PropertyValuesHolder2> mValuesMap;
	/**
	 * The handler and all animator lists are per thread, so an animator is only stepped by the
	 * handler of the thread that started it.
	 */
	private static ThreadLocal<AnimationHandler> sAnimationHandler = new ThreadLocal<ValueAnimator2.AnimationHandler>();
	private static final ThreadLocal<ArrayList<ValueAnimator2>> sAnimations = new ThreadLocal<ArrayList<ValueAnimator2>>() {
		@Override
		protected ArrayList<ValueAnimator2> initialValue() {
			return new ArrayList<ValueAnimator2>();
		}
	};
	private static final ThreadLocal<ArrayList<ValueAnimator2>> sPendingAnimations = new ThreadLocal<ArrayList<ValueAnimator2>>() {
		@Override
		protected ArrayList<ValueAnimator2> initialValue() {
			return new ArrayList<ValueAnimator2>();
		}
	};
	private static final ThreadLocal<ArrayList<ValueAnimator2>> sDelayedAnimations = new ThreadLocal<ArrayList<ValueAnimator2>>() {
		@Override
		protected ArrayList<ValueAnimator2> initialValue() {
			return new ArrayList<ValueAnimator2>();
		}
	};
	private static final ThreadLocal<ArrayList<ValueAnimator2>> sEndingAnimations = new ThreadLocal<ArrayList<ValueAnimator2>>() {
		@Override
		protected ArrayList<ValueAnimator2> initialValue() {
			return new ArrayList<ValueAnimator2>();
		}
	};
	private static final ThreadLocal<ArrayList<ValueAnimator2>> sReadyAnimations = new ThreadLocal<ArrayList<ValueAnimator2>>() {
		@Override
		protected ArrayList<ValueAnimator2> initialValue() {
			return new ArrayList<ValueAnimator2>();
		}
	};
	private long mDelayStartTime;
	private static final Interpolator DEFAULT_INTERPOLATOR = new AccelerateDecelerateInterpolator();
	private static final TypeEvaluator sIntEvaluator = new IntEvaluator();
	private static final TypeEvaluator sFloatEvaluator = new FloatEvaluator();
	/**
	 * Target gap between frames in milliseconds; the frame loop subtracts the time a frame took,
	 * so a 3 ms frame is followed by a 7 ms wait.
	 */
	private static long sFrameDelay = 10;
	private long mDuration = 300;
	public long mStartDelay = 0;
	/**
	 * -1 repeats without end; a positive n plays n more iterations after the first.
	 */
	private int mRepeatCount = 0;
	/**
	 * Only the value 2 flips direction on each repeat; any other value restarts in the same
	 * direction.
	 */
	private int mRepeatMode = 1;
	public Interpolator mInterpolator = DEFAULT_INTERPOLATOR;
	public ArrayList<AnimatorUpdateListener> mUpdateListeners = null;

	@Override
	public final Object clone() {
		return cloneImpl();
	}

	@Override
	public final Animator2 cloneAnimator() {
		return cloneImpl();
	}

	public static ValueAnimator2 ofInt(int... values) {
		ValueAnimator2 anim = new ValueAnimator2();
		anim.setIntValues(values);
		return anim;
	}

	public static ValueAnimator2 ofFloat(float... values) {
		ValueAnimator2 anim = new ValueAnimator2();
		anim.setFloatValues(values);
		return anim;
	}

	/**
	 * Empty input is ignored. With no holder yet, a new unnamed int holder is created; otherwise
	 * the first holder's values are replaced. Either way the holders are prepared again on the
	 * next start.
	 */
	private void setIntValues(int... values) {
		if (values == null || values.length == 0)
			return;

		if (mValues == null || mValues.length == 0)
			setValues(PropertyValuesHolder2.ofInt("", values));
		else
			mValues[0].setIntValues(values);

		mInitialized = false;
	}

	private void setFloatValues(float... values) {
		if (values == null || values.length == 0)
			return;

		if (mValues == null || mValues.length == 0)
			setValues(PropertyValuesHolder2.ofFloat("", values));
		else
			mValues[0].setFloatValues(values);

		mInitialized = false;
	}

	/**
	 * Requires at least one holder, and only the first one is entered in mValuesMap under its
	 * property name.
	 */
	private void setValues(PropertyValuesHolder2... values) {
		mValues = values;
		mValuesMap = new HashMap<String, PropertyValuesHolder2>(1);
		PropertyValuesHolder2 valuesHolder = values[0];
		mValuesMap.put(valuesHolder.getPropertyName(), valuesHolder);
		mInitialized = false;
	}

	/**
	 * Calls init on each holder once; the setters clear mInitialized so changed values are
	 * prepared again.
	 */
	private void initAnimation() {
		if (!mInitialized) {
			int numValues = mValues.length;
			for (int i = 0; i < numValues; ++i)
				mValues[i].init();
			mInitialized = true;
		}
	}

	public final ValueAnimator2 setDuration(long duration) {
		if (duration < 0)
			throw new IllegalArgumentException(
					"Animators cannot have negative duration: " + duration);
		mDuration = duration;
		return this;
	}

	/**
	 * Seeks startTime ms into the animation. Unless it is already playing, it stores the seek and
	 * enters state 2, then back-dates mStartTime so the elapsed time equals startTime and applies
	 * that frame at once.
	 */
	private void startAtTime(long startTime) {
		initAnimation();
		long currentTime = AnimationUtils.currentAnimationTimeMillis();
		if (mPlayingState != 1) {
			mSeekTime = startTime;
			mPlayingState = 2;
		}
		mStartTime = currentTime - startTime;
		animationFrame(currentTime);
	}

	/**
	 * Must run on a Looper thread because frames come from a Handler. Resets iteration and state
	 * and queues this animator as pending. With no start delay it also applies the first frame and
	 * notifies start listeners now; delayed animators announce their start in addStartAnimation
	 * instead.
	 */
	public final void startPlayback(boolean playBackwards) {
		if (Looper.myLooper() == null)
			throw new AndroidRuntimeException(
					"Animators may only be run on Looper threads");
		mReversing = playBackwards;
		mCurrentIteration = 0;
		mPlayingState = 0;
		mStarted = true;
		mDelayStarted = false;
		sPendingAnimations.get().add(this);
		if (mStartDelay == 0) {
			// This sets the initial value of the animation, prior to actually
			// starting it running
			long scaledPlayTime = (mInitialized && mPlayingState != 0) ? AnimationUtils
					.currentAnimationTimeMillis() - mStartTime : 0;
			// Applies the frame for elapsed time 0, so targets show their starting value before
			// the first handler frame.
			startAtTime(scaledPlayTime);
			// Going back to state 0 makes the first handler frame anchor mStartTime to that
			// frame's time, using the seek of 0 stored by startAtTime.
			mPlayingState = 0;
			mRunning = true;
			if (mListeners != null) {
				// Listeners are called from a copy so a callback may add or remove listeners
				// without disturbing the loop.
				ArrayList<AnimatorListener> tmpListeners = (ArrayList<AnimatorListener>) mListeners
						.clone();
				int numListeners = tmpListeners.size();
				for (int i = 0; i < numListeners; ++i) {
					tmpListeners.get(i).onAnimationStart(this);
				}
			}
		}
		// The handler is created lazily; a Handler built without arguments binds to the current
		// thread's Looper, which was checked above.
		AnimationHandler animationHandler = sAnimationHandler.get();
		if (animationHandler == null) {
			animationHandler = new AnimationHandler();
			sAnimationHandler.set(animationHandler);
		}
		animationHandler.sendEmptyMessage(AnimationHandler.ANIMATION_START);
	}

	@Override
	public final void start() {
		startPlayback(false);
	}

	@Override
	public final void cancel() {
		// Returns early when the animator is in state 0 and neither pending nor delayed. Cancel
		// listeners are told only if it was running; endAnimation then removes it and sends the
		// end callbacks.
		if ((mPlayingState == 0)
				&& !sPendingAnimations.get().contains(this)
				&& !sDelayedAnimations.get().contains(this))
			return;
		if (mRunning && mListeners != null) {
			for (AnimatorListener listener : (ArrayList<AnimatorListener>) mListeners.clone())
				listener.onAnimationCancel(this);
		}
		endAnimation();
	}

	@Override
	public final void end() {
		// An animator that is neither active nor pending is first added to the active list, so its
		// holders are ready. The last frame then jumps to fraction 0 for an odd positive repeat
		// count (a count of 3 ends at 0) and to 1 otherwise.
		if (!sAnimations.get().contains(this)
				&& !sPendingAnimations.get().contains(this)) {
			mDelayStarted = false;
			addStartAnimation();
		} else if (!mInitialized) {
			initAnimation();
		}
		if (mRepeatCount > 0 && (mRepeatCount & 0x01) == 1)
			applyAnimationFrame(0.0F);
		else
			applyAnimationFrame(1.0F);
		endAnimation();
	}

	public final void reverse() {
		mReversing = !mReversing;
		// While playing, it mirrors the elapsed time within the iteration. With a duration of 300
		// and 100 ms elapsed, timeLeft is 200 and the elapsed time becomes 200, so the flipped
		// fraction is 1 - 200/300 = 0.333, the same position as before.
		if (mPlayingState == 1) {
			long currentTime = AnimationUtils.currentAnimationTimeMillis();
			long currentPlayTime = currentTime - mStartTime;
			long timeLeft = mDuration - currentPlayTime;
			mStartTime = currentTime - timeLeft;
		} else {
			startPlayback(true);
		}
	}

	/**
	 * Removes this animator from the active, pending and delayed lists before the end callbacks,
	 * so a listener that restarts it is queued again rather than removed.
	 */
	private void endAnimation() {
		sAnimations.get().remove(this);
		sPendingAnimations.get().remove(this);
		sDelayedAnimations.get().remove(this);
		mPlayingState = 0;
		if (mRunning && mListeners != null) {
			ArrayList<AnimatorListener> tmpListeners = (ArrayList<AnimatorListener>) mListeners.clone();
			int numListeners = tmpListeners.size();
			for (int i = 0; i < numListeners; ++i) {
				tmpListeners.get(i).onAnimationEnd(this);
			}
		}
		mRunning = false;
		mStarted = false;
	}

	/**
	 * Joins the active list; for a delayed animator this is where start listeners hear of it,
	 * since startPlayback skipped them.
	 */
	private void addStartAnimation() {
		initAnimation();
		sAnimations.get().add(this);
		if (mStartDelay > 0 && mListeners != null) {
			ArrayList<AnimatorListener> tmpListeners = (ArrayList<AnimatorListener>) mListeners.clone();
			int numListeners = tmpListeners.size();
			for (int i = 0; i < numListeners; ++i) {
				tmpListeners.get(i).onAnimationStart(this);
			}
		}
	}

	/**
	 * The first call only records the time. Later calls compare the elapsed time with mStartDelay;
	 * once it is exceeded, mStartTime is set so the overshoot counts as played. For a delay of 100
	 * and 112 ms elapsed, mStartTime = now - 12.
	 */
	private boolean startDelayPassed(long currentTime) {
		if (!mDelayStarted) {
			mDelayStarted = true;
			mDelayStartTime = currentTime;
		} else {
			long deltaTime = currentTime - mDelayStartTime;
			if (deltaTime > mStartDelay) {
				mStartTime = currentTime - (deltaTime - mStartDelay);
				mPlayingState = 1;
				return true;
			}
		}
		return false;
	}

	/**
	 * Returns true once the last iteration reaches its end. State 0 anchors mStartTime, to the
	 * frame time or to mSeekTime before it, then falls through into the playing case.
	 */
	final boolean animationFrame(long currentTime) {
		boolean done = false;
		switch (mPlayingState) {
		case 0:
			mPlayingState = 1;
			if (mSeekTime < 0) {
				mStartTime = currentTime;
			} else {
				mStartTime = currentTime - mSeekTime;
				mSeekTime = -1;
			}
		case 1:
		case 2:
			// A zero duration gives fraction 1 right away, so the animation finishes on its first
			// frame.
			float fraction = mDuration > 0 ? (float) (currentTime - mStartTime)
					/ mDuration : 1.0F;
			if (fraction >= 1.0F) {
				if ((mCurrentIteration < mRepeatCount) || (mRepeatCount == -1)) {
					if (mListeners != null) {
						int numListeners = mListeners.size();
						for (int i = 0; i < numListeners; ++i) {
							mListeners.get(i).onAnimationRepeat(this);
						}
					}
					if (mRepeatMode == 2) {
						mReversing = !mReversing;
					}
					// (int) fraction counts whole iterations passed in one frame. With a duration
					// of 300 and 450 ms elapsed, the fraction 1.5 adds one iteration, leaves 0.5
					// and moves mStartTime forward 300 ms.
					mCurrentIteration += (int) fraction;
					fraction %= 1.0F;
					mStartTime += mDuration;
				} else {
					done = true;
					fraction = Math.min(fraction, 1.0F);
				}
			}
			// Reversal is applied after the repeat handling, so the counting above always works on
			// forward time.
			if (mReversing) {
				fraction = 1.0F - fraction;
			}
			applyAnimationFrame(fraction);
		}
		return done;
	}

	private void applyAnimationFrame(float fraction) {
		// The interpolator reshapes the linear fraction before the holders compute their values;
		// update listeners then read the new state.
		mCurrentFraction = mInterpolator.getInterpolation(fraction);
		int numValues = mValues.length;        
		for (int i = 0; i < numValues; ++i)
			mValues[i].calculateValue(mCurrentFraction);
		if (mUpdateListeners != null) {
			int numListeners = mUpdateListeners.size();
			for (int i = 0; i < numListeners; ++i)
				mUpdateListeners.get(i).onAnimationUpdate(this);
		}
	}

	private ValueAnimator2 cloneImpl() {        
		// Starts from the base clone, then gives the copy its own update-listener list and a copy
		// of each holder. Its playback state is reset so it starts as never played.
		ValueAnimator2 anim = (ValueAnimator2) super.cloneAnimator();
		if (mUpdateListeners != null) {
			ArrayList<AnimatorUpdateListener> oldListeners = mUpdateListeners;
			anim.mUpdateListeners = new ArrayList<AnimatorUpdateListener>();
			int numListeners = oldListeners.size();
			for (int i = 0; i < numListeners; ++i)
				anim.mUpdateListeners.add(oldListeners.get(i));
		}
		anim.mSeekTime = -1;
		anim.mReversing = false;
		anim.mCurrentIteration = 0;
		anim.mInitialized = false;
		anim.mPlayingState = 0;
		anim.mDelayStarted = false;
		PropertyValuesHolder2[] oldValues = mValues;
		if (oldValues != null) {
			int numValues = oldValues.length;
			anim.mValues = new PropertyValuesHolder2[numValues];
			anim.mValuesMap = new HashMap<String, PropertyValuesHolder2>(numValues);
			for (int i = 0; i < numValues; ++i) {
				PropertyValuesHolder2 newValuesHolder = oldValues[i].copy();
				anim.mValues[i] = newValuesHolder;
				anim.mValuesMap.put(newValuesHolder.getPropertyName(), newValuesHolder);
			}
		}
		return anim;
	}

	@Override
	public final String toString() {
		String returnVal = "ValueAnimator@" + Integer.toHexString(hashCode());
		if (mValues != null) {
			for (int i = 0; i < mValues.length; ++i) {
				returnVal = returnVal + "\n    " + mValues[i].toString();
			}
		}
		return returnVal;
	}

	public interface AnimatorUpdateListener {
		void onAnimationUpdate(ValueAnimator2 animation);
	}

	static class AnimationHandler extends Handler {
		public static final int ANIMATION_START = 0;
		public static final int ANIMATION_FRAME = 1;

		@Override
		public void handleMessage(Message msg) {
			boolean callAgain = true;
			ArrayList<ValueAnimator2> animations = sAnimations.get();
			ArrayList<ValueAnimator2> delayedAnimations = sDelayedAnimations.get();
			switch (msg.what) {
			case ANIMATION_START:
				ArrayList<ValueAnimator2> pendingAnimations = sPendingAnimations.get();
				// If active or delayed animators already exist, the frame loop is already
				// reposting itself, so this message must not start a second loop.
				if ((animations.size() > 0) || (delayedAnimations.size() > 0))
					callAgain = false;
				// Start callbacks may start more animators, which land in pendingAnimations again.
				// Copying and clearing before each pass lets the while loop pick those up in a
				// later pass.
				while (pendingAnimations.size() > 0) {
					ArrayList<ValueAnimator2> pending = (ArrayList<ValueAnimator2>) pendingAnimations.clone();
					pendingAnimations.clear();
					int count = pending.size();
					for (int i = 0; i < count; ++i) {
						ValueAnimator2 anim = pending.get(i);
						if (anim.mStartDelay == 0)
							anim.addStartAnimation();
						else 
							delayedAnimations.add(anim);
					}
				}
			// ANIMATION_START falls through to here, so newly started animators get their first
			// frame in the same message.
			case ANIMATION_FRAME:
				long currentTime = AnimationUtils.currentAnimationTimeMillis();
				ArrayList<ValueAnimator2> readyAnims = sReadyAnimations.get();
				ArrayList<ValueAnimator2> endingAnims = sEndingAnimations.get();
				int numDelayedAnims = delayedAnimations.size();
				for (int i = 0; i < numDelayedAnims; ++i) {
					ValueAnimator2 anim = delayedAnimations.get(i);
					if (anim.startDelayPassed(currentTime))
						readyAnims.add(anim);
				}
				// Ready animators are promoted after the scan, so delayedAnimations is not changed
				// while it is being walked by index.
				int numReadyAnims = readyAnims.size();
				if (numReadyAnims > 0) {
					for (int i = 0; i < numReadyAnims; ++i) {
						ValueAnimator2 anim = readyAnims.get(i);
						anim.addStartAnimation();
						anim.mRunning = true;
						delayedAnimations.remove(anim);
					}
					readyAnims.clear();
				}
				int numAnims = animations.size();
				// If a callback inside animationFrame removed this animator from the list, the
				// index stays put and the count shrinks. The animator is also dropped from
				// endingAnims so it is not ended twice.
				for (int i = 0; i < numAnims; ) {
					ValueAnimator2 anim = animations.get(i);
					if (anim.animationFrame(currentTime))
						endingAnims.add(anim);
					if (animations.size() == numAnims) {
						++i;
					} else {
						--numAnims;
						endingAnims.remove(anim);
					}
				}
				// Finished animators are ended after the pass, so their removal cannot shift the
				// list being walked.
				if (endingAnims.size() > 0) {
					for (int i = 0; i < endingAnims.size(); ++i)
						endingAnims.get(i).endAnimation();
					endingAnims.clear();
				}
				// The next frame waits for sFrameDelay minus the time this frame took, never below
				// 0.
				if (callAgain && (!animations.isEmpty() || !delayedAnimations.isEmpty())) {
					sendEmptyMessageDelayed(AnimationHandler.ANIMATION_FRAME, Math.max(0,
							ValueAnimator2.sFrameDelay - (AnimationUtils.currentAnimationTimeMillis() - currentTime)));
				}
				break;
			}

		}
	}
}

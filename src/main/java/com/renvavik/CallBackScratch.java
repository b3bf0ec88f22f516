/*
 * Keeps one static list of scratch listeners shared by the whole process and passes each of four
 * scratch events to every registered listener, in the order they were added. onScratchSuccess
 * calls onScratchSucceed, and onScratchError calls onScratchFail.
 */
package com.renvavik;

import java.util.LinkedList;

public class CallBackScratch {
	/**
	 * Duplicates are allowed: a listener added twice is called twice per event, and one remove
	 * call drops only its first entry.
	 */
	private static LinkedList<CallBackScratchListener> mCallBackScratchListeners = new LinkedList<CallBackScratchListener>(); 

	public static void addCallBackScratchListener(CallBackScratchListener callBackScratchListener){
		mCallBackScratchListeners.add(callBackScratchListener);
	}
	public static void removeCallBackScratchListener(CallBackScratchListener callBackScratchListener){
		mCallBackScratchListeners.remove(callBackScratchListener);
	}
	public static void clearCallBackScratchListener(){
		mCallBackScratchListeners.clear();
	}

	public static void onScratchBegin(){
		// Callbacks must not add or remove listeners while an event is being dispatched, because
		// the LinkedList iterator is fail-fast and would throw ConcurrentModificationException.
		for (CallBackScratchListener cbListener : mCallBackScratchListeners) {
			cbListener.onScratchBegin();
		}
	}

	public static void onScratchReset(){
		for (CallBackScratchListener cbListener : mCallBackScratchListeners) {
			cbListener.onScratchReset();
		}
	}

	public static void onScratchSuccess(){
		for (CallBackScratchListener cbListener : mCallBackScratchListeners) {
			cbListener.onScratchSucceed();
		}
	}

	public static void onScratchError(){
		for (CallBackScratchListener cbListener : mCallBackScratchListeners) {
			cbListener.onScratchFail();
		}
	}	
	
	public interface CallBackScratchListener {
		public void onScratchBegin();
		public void onScratchSucceed();
		public void onScratchFail();
		public void onScratchReset();
	}
}

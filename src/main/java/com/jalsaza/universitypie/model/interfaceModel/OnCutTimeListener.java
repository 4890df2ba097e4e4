/*
 * Callback with three hooks, named for the start, running and end of a cut-time phase. Each hook
 * is passed the isVideoPolyv flag.
 */
package com.jalsaza.universitypie.model.interfaceModel;

public interface OnCutTimeListener {
	public void onCutTime(boolean isVideoPolyv);	
	public void onStartCutTime(boolean isVideoPolyv);
	public void onEndCutTime(boolean isVideoPolyv);
	

}

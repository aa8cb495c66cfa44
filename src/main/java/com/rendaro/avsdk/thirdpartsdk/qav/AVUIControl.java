/*
 * Shows a video call in an OpenGL view group that holds two video views: a full-size "big" view
 * and a small view pinned to the top-right corner and draggable by touch. onCreate builds the GL
 * views and a 1x1 overlay window whose surface, once created, lets setRenderMgrAndHolder hand the
 * render manager and holder to the AV context. Member events and the show and close methods bind a
 * member's video to one of the two views, chosen by getViewById from whether the id is our own and
 * from isLocalViewBig. Remote video is fetched with requestViewList and dropped with
 * cancelAllView, and their callbacks report back to QavsdkControl.
 */
package com.rendaro.avsdk.thirdpartsdk.qav;

import android.content.Context;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.WindowManager;

import com.rendaro.avsdk.util.DisplayUtil;
import com.rendaro.avsdk.util.LOG;
import com.tencent.av.opengl.GraphicRendererMgr;
import com.tencent.av.opengl.ui.GLRootView;
import com.tencent.av.opengl.ui.GLViewGroup;
import com.tencent.av.opengl.utils.Utils;
import com.tencent.av.sdk.AVCallback;
import com.tencent.av.sdk.AVEndpoint;
import com.tencent.av.sdk.AVRoomMulti;
import com.tencent.av.sdk.AVView;

import java.util.Arrays;

///
///功能：此类负责视频视图的显示
///
///
public class AVUIControl  extends GLViewGroup {

	private Context mContext = null;
	
	private GraphicRendererMgr mGraphicRenderMgr = null;
	private GLRootView mGlRootView = null;
    private GLVideoView mVideoViewBig; 
    private GLVideoView mVideoViewSmall;
    private QavsdkControl qavsdkControl;
    /**
     * Small-view size in dp; the constructor converts both values to pixels once, and layout and
     * dragging use only the pixel fields.
     */
    private static final int SMALL_VIEW_WIDTH = 120;
    private static final int SMALL_VIEW_HEIGHT = 160;
    private int smallViewWidth = 0;
    private int smallViewHeight = 0;
    private int smallViewLeft = 0;
    private int smallViewTop = 0;
   
    /**
     * Set by onPause; resumeShowVideo restores member video only when this is true, so a first
     * create shows nothing from it.
     */
    private boolean hasPaused = false;
    /**
     * Decides which of the two views holds our own video; getViewById and switchVideoView both
     * depend on it.
     */
    private boolean isLocalViewBig = false;

    private SurfaceView mSurfaceView = null;
    private SurfaceHolder mSurfaceHolder = null;
    private static final String TAG = "AVUIControl";
    
	/**
	 * Each flag allows one SDK call in flight. It is set before the call and cleared in its
	 * callback, and calls made in between are dropped, not queued.
	 */
	private boolean isViewRequesting = false;
	private boolean isViewCanceling = false;

    
	AVUIControl(Context context, QavsdkControl qavsdkControl){
		smallViewWidth = DisplayUtil.dip2px(context, SMALL_VIEW_WIDTH);
		smallViewHeight = DisplayUtil.dip2px(context, SMALL_VIEW_HEIGHT);
		mContext = context;
		this.qavsdkControl = qavsdkControl;
	}
	
	/**
	 * Order matters: the GL views must exist before the overlay surface is added, because its
	 * surfaceCreated callback may lead to setRenderMgrAndHolder, which reads mGraphicRenderMgr.
	 */
	void onCreate(GLRootView glRootView){
		initQQGlView(glRootView);
		initCameraPreview();
	}

	private void initQQGlView(GLRootView glRootView) {
		LOG.d(TAG, "initQQGlView");

		mGlRootView = glRootView;

		mGraphicRenderMgr = GraphicRendererMgr.getInstance();
        
		mVideoViewBig = new GLVideoView(mContext.getApplicationContext(), mGraphicRenderMgr);
		mVideoViewSmall = new GLVideoView(mContext.getApplicationContext(), mGraphicRenderMgr);
        
		// 1: 隐藏
		mVideoViewBig.setVisibility(1);
		mVideoViewSmall.setVisibility(1);
 
		addView(mVideoViewBig);
		addView(mVideoViewSmall);
        
		// Installing this group as the content pane is what makes the GL root draw the two child
		// views.
		mGlRootView.setContentPane(this);
		resumeShowVideo();
 	}

	boolean mCameraSurfaceCreated = false;
	
    /**
     * The SDK needs a SurfaceHolder, so a 1x1, non-focusable, translucent window is added to the
     * window manager only to obtain a surface; its content is not meant to be seen.
     */
    private void initCameraPreview(){ 
    	LOG.d(TAG, "initCameraPreview");
    	WindowManager wm = (WindowManager) mContext.getSystemService(Context.WINDOW_SERVICE);     
    	if(wm!= null){    
    		WindowManager.LayoutParams layoutParams = new WindowManager.LayoutParams();    
    		layoutParams.width= 1;    
    		layoutParams.height=1;    
    		layoutParams.flags =   
    				WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE |   
    				WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN |   
    				WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS;  
    		layoutParams.format= PixelFormat.TRANSLUCENT;    
    		layoutParams.windowAnimations= 0; 
    		layoutParams.type = WindowManager.LayoutParams.TYPE_TOAST;    
    		layoutParams.gravity= Gravity.LEFT | Gravity.TOP;    
    		try{    
    			mSurfaceView= new SurfaceView(mContext);    
    			mSurfaceHolder = mSurfaceView.getHolder();    
    			mSurfaceHolder.addCallback(mSurfaceHolderListener);    
    			mSurfaceHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
    			mSurfaceView.setZOrderMediaOverlay(true);           
    			wm.addView(mSurfaceView, layoutParams);  
    		}catch(IllegalStateException e) {      
    			// Any other failure is logged. Then surfaceCreated never fires,
    			// mCameraSurfaceCreated stays false and setRenderMgrAndHolder keeps returning
    			// false.
    			wm.updateViewLayout(mSurfaceView, layoutParams);    
    		}catch(Exception e) {  
    			Log.e(TAG, "initCameraPreview addView failed", e);
    		} 	
    	} 
    }  
  
	private SurfaceHolder.Callback mSurfaceHolderListener = new SurfaceHolder.Callback() {
 
		public void surfaceCreated(SurfaceHolder holder)
		{
			LOG.d(TAG, "surfaceCreated");
			// This flag is the second of the two conditions that setRenderMgrAndHolder checks.
			mCameraSurfaceCreated = true;
			qavsdkControl.onSurfaceCreated();
		
		}
 
		public void surfaceChanged(SurfaceHolder holder, int format, int width, int height)
		{
			LOG.d(TAG, "surfaceChanged");
			if (holder.getSurface() != null){    
				// Fixes the buffer size to the size just reported, but only while a surface
				// exists.
				holder.setFixedSize(width,height);    
			}    
		}
 
		public void surfaceDestroyed(SurfaceHolder holder)
		{
			LOG.d(TAG, "surfaceDestroyed");
		}  
	};
	
	/**
	 * Exceptions are swallowed, so calling this again, or after a failed add, does nothing worse
	 * than leave the fields set.
	 */
	private void unInitCameraPreview(){
		LOG.d(TAG, "unInitCameraPreview");
		try {
			WindowManager wm = (WindowManager) mContext.getSystemService(Context.WINDOW_SERVICE);

			if(wm != null){
				wm.removeView(mSurfaceView);
			}

			mSurfaceView = null;
			mSurfaceHolder = null;
		} catch (Exception e) {
		}
	}
	
	@Override
	protected void onLayout(boolean changed, int left, int top, int right,
			int bottom) {
		LOG.d(TAG, "onLayout left: "+ left +", top: " + top + ", right: " + right + ", bottom: " + bottom);
		// The bounds passed in are ignored; both views are sized from getWidth/getHeight, the big
		// one filling the group and the small one in the top-right corner.
		layoutVideoView(false);
	}
 
	void onResume() {
		LOG.d(TAG, "onResume");
		if(mGlRootView != null)
			mGlRootView.onResume();
	}
 
	void onPause() {
		LOG.d(TAG, "onPause");
		hasPaused = true;
		if(mGlRootView != null)
			mGlRootView.onPause();
	}
	
	/**
	 * Teardown order: remove the overlay surface, cancel remote views while qavsdkControl is still
	 * reachable, remove the children, then release each view's renderer and detach from the GL
	 * root.
	 */
	void onDestroy() {
		Log.e(TAG, "onDestroy");
		
		unInitCameraPreview();
		closeRemoteVideo();
		removeAllView();

		if(mVideoViewBig != null){
			mVideoViewBig.flush();
			mVideoViewBig.clearRender();
			mVideoViewBig = null;
		}

		if(mVideoViewSmall != null){
			mVideoViewSmall.flush();
			mVideoViewSmall.clearRender();
			mVideoViewSmall = null;
		}

		if(mGlRootView!=null){
			mGlRootView.setOnTouchListener(null);
		
			mGlRootView.setContentPane(null);
			mGraphicRenderMgr = null;
			mGlRootView = null;
		}
				
		mRootView = null;
	}
	
	/**
	 * Returns false while the AV context or the surface is missing, so the caller can retry later.
	 * Once both exist, the handover is done only the first time, guarded by a flag kept in the AV
	 * context control, and every later call returns true without doing it again.
	 */
	boolean setRenderMgrAndHolder(){
		boolean isSuccess = true;
		LOG.d(TAG, "setRenderMgrAndHolder");
		if(qavsdkControl.hasAVContext() && mCameraSurfaceCreated){
			if(!qavsdkControl.getAVContextControl().hasSetRenderMgrAndHolder()){
				LOG.d(TAG, "setRenderMgrAndHolder start");
				// The flag is set before the SDK call, so a failing call is not retried.
				qavsdkControl.getAVContextControl().setHasSetRenderMgrAndHolder(true);
				qavsdkControl.getAVContext().setRenderMgrAndHolder(mGraphicRenderMgr, mSurfaceHolder);
			}
		}
		else{
			isSuccess = false;
		}
		return isSuccess;
	}
	
	void enableDefaultRender(){
	}
	
	void showLocalVideo(boolean isLocalHasVideo, String identifier){
		LOG.d(TAG, "showLocalVideo() isLocalHasVideo " + isLocalHasVideo + " identifier " + identifier);

		// Rendering is skipped entirely on GL version 1.
		if(mContext == null || Utils.getGLVersion(mContext) == 1){
			return;
		}

		if(isLocalHasVideo){

			GLVideoView videoView = getViewById(identifier);

			// The render is rebound only when the view shows a different id, so a repeated call
			// does not reset a stream that is already running.
			if(!identifier.equals(videoView.getIdentifier())){
				videoView.setRender(identifier, 1);
			}

			videoView.setIsPC(false);
			videoView.enableLoading(false);
			videoView.setNeedRenderVideo(true);
			videoView.setVisibility(0);
			// Mirroring follows the camera in use, so the front camera is shown mirrored.
			videoView.setMirror(qavsdkControl.isFrontCamera());
		}
		else{
			closeVideoView(identifier);
		}
	}	

	void showRemoteVideo(boolean isRemoteHasVideo, String remoteIdentifier){
		LOG.d(TAG, "showRemoteVideo() isRemoteHasVideo " + isRemoteHasVideo + " remoteIdentifier " + remoteIdentifier);
		if(mContext != null){
			if(isRemoteHasVideo){

				GLVideoView videoView = getViewById(remoteIdentifier);

				if(!remoteIdentifier.equals(videoView.getIdentifier())){
					videoView.setRender(remoteIdentifier, 1);
				}

				videoView.setIsPC(false);
				videoView.enableLoading(false);
				videoView.setNeedRenderVideo(true);
				videoView.setVisibility(0);
			}
			else{

				closeVideoView(remoteIdentifier);
			}
		}
	}

	private void resumeShowVideo() {
		LOG.d(TAG, "resumeShowVideo");
		if(qavsdkControl.hasAVContext() && hasPaused) {

			// Our own id gets its local camera shown again, while remote ids are requested again
			// through requestView; members without an endpoint are skipped.
			for(QavMemberInfo memberInfo : qavsdkControl.getMemberList()){
				String identifier = memberInfo.getId();
				AVEndpoint endpoint =  qavsdkControl.getAVEndpoint(identifier);
				if(endpoint != null){
					if(qavsdkControl.isSelfId(identifier)){
						showLocalVideo(endpoint.hasCameraVideo(), identifier);
					}
					else if(qavsdkControl.isRemoteId(identifier)){
						requestView(identifier);
					}
				}

			}
		}
	}

	private void pauseShowVideo(){

	}

	/**
	 * Hides the view, stops rendering and clears its render, then lays out both views again.
	 */
	void closeVideoView(String id){

		GLVideoView videoView = getViewById(id);

		videoView.setVisibility(1);
		videoView.setNeedRenderVideo(false);
		videoView.enableLoading(false);
		videoView.setIsPC(false);
		videoView.clearRender();

		layoutVideoView(false);
	}

	private GLVideoView getViewById(String identifier){
		// Example: with isLocalViewBig false, our own id maps to the small view and any other id
		// to the big view; switchVideoView flips both mappings.
		return qavsdkControl.isSelfId(identifier) ? (isLocalViewBig ? mVideoViewBig : mVideoViewSmall): (isLocalViewBig ? mVideoViewSmall : mVideoViewBig);
	}

	/**
	 * The argument is only logged.
	 */
	void layoutVideoView(boolean virtical) {
		LOG.d(TAG,"layoutVideoView virtical " + virtical);
		if(mContext != null){
			layoutBigVideoView();
			layoutSmallVideoView();
		}
	}

	private void layoutSmallVideoView(){
		// Pins the small view to the right edge: a group width of 1080 px and a small width of 360
		// px give left = 720 and top = 0.
		smallViewLeft = getWidth() - smallViewWidth;
		smallViewTop = 0; 
		layoutSmallVideoView(new QavVideoViewOption(
				smallViewLeft, smallViewTop, smallViewWidth, smallViewHeight));
	}

	void layoutSmallVideoView(QavVideoViewOption voption){
		LOG.d(TAG,"layoutBigVideoView QavVideoViewOption " + voption);
		mVideoViewSmall.layout(voption.getLeft(), voption.getTop(), voption.getRight(), voption.getBottom());
		mVideoViewSmall.setBackgroundColor(android.graphics.Color.BLACK);
		invalidate();
	}

	private void layoutBigVideoView(){
		int width = getWidth();
		int height = getHeight();
		layoutBigVideoView(new QavVideoViewOption(0, 0, width, height));
	}

 	void layoutBigVideoView(QavVideoViewOption voption){
		mVideoViewBig.layout(voption.getLeft(), voption.getTop(), voption.getRight(), voption.getBottom());
		mVideoViewBig.setBackgroundColor(android.graphics.Color.BLACK);
		invalidate();
	}

	/**
	 * isLocalViewBig is set first so later getViewById calls agree with the swap. Only the render
	 * bindings and their PC, mirror and loading states are exchanged; the views keep their
	 * positions and sizes.
	 */
	void switchVideoView(boolean isLocalViewBig){
		LOG.d(TAG, "switchVideo() isLocalViewBig " + isLocalViewBig);
		this.isLocalViewBig = isLocalViewBig;
	
		String bigId = mVideoViewBig.getIdentifier();
		int bigSrcType = mVideoViewBig.getVideoSrcType();
		boolean oldPCBig = mVideoViewBig.isPC();
		boolean oldMirrorBig = mVideoViewBig.isMirror();
		boolean oldLoadingBig = mVideoViewBig.isLoading();

		String smallId = mVideoViewSmall.getIdentifier();
		int smallSrcType = mVideoViewSmall.getVideoSrcType();
		boolean oldPCSmall = mVideoViewSmall.isPC();
		boolean oldMirrorSmall = mVideoViewSmall.isMirror();
		boolean oldLoadingSmall = mVideoViewSmall.isLoading();

		mVideoViewBig.setRender(smallId, smallSrcType);
		mVideoViewBig.setIsPC(oldPCSmall);
		mVideoViewBig.setMirror(oldMirrorSmall);
		mVideoViewBig.enableLoading(oldLoadingSmall);

		mVideoViewSmall.setRender(bigId, bigSrcType);
		mVideoViewSmall.setIsPC(oldPCBig);
		mVideoViewSmall.setMirror(oldMirrorBig);
		mVideoViewSmall.enableLoading(oldLoadingBig);
	}

	/**
	 * Moves the small view by the drag delta and keeps it inside the group. Example: with a group
	 * width of 1080 and a small width of 360, maxLeft is 720; a left of 700 moved by 50 gives 750,
	 * which is clamped to 720. A negative result is clamped to 0.
	 */
	void checkAndChangeMargin(int moveX, int moveY) {

		if(mContext == null){
			return;
		}

		int newleft;
		int newtop;

		int maxTop;
		int maxLeft;

		int minTop = 0;
		int minLeft = 0;

		Rect screenRect = getBounds();
		maxLeft = screenRect.width() - smallViewWidth;
		maxTop = screenRect.height() - smallViewHeight;

		newleft = mVideoViewSmall.getBounds().left + moveX;
		newtop = mVideoViewSmall.getBounds().top + moveY;

		if(newleft < minLeft){
			newleft = minLeft;
		}
		else if(newleft > maxLeft){
			newleft = maxLeft;
		}

		if(newtop < minTop){
			newtop = minTop;
		}
		else if(newtop > maxTop){
			newtop = maxTop;
		}

		mVideoViewSmall.layout(newleft, newtop, newleft + smallViewWidth, newtop + smallViewHeight);
	}

	void setSelfId(String selfId){
		if(!TextUtils.isEmpty(selfId) && mGraphicRenderMgr != null){
			// The render manager gets the id with "_1" appended, so "abc" becomes "abc_1".
			String renderSelfId = selfId + "_1";
			mGraphicRenderMgr.setSelfId(renderSelfId);
		}
	}

	/**
	 * Event codes map 1 to enter, 2 to exit, 3 to camera on and 4 to camera off; other codes and a
	 * null list are ignored.
	 */
	void onMemberChange(int event, String identifierList[]){
		LOG.d(TAG, "onMemberChange eventid " + event +" " + Arrays.toString(identifierList));

		if(identifierList == null){
			return;
		}

		switch(event){
			case 1:
				onMemberEnterRoom(identifierList);
				break;
			case 2:
				onMemberExitRoom(identifierList);
				break;
			case 3:
				onMemberOpenCamera(identifierList);
				break;
			case 4:
				onMemberCloseCamera(identifierList);
				break;
			default:
				break;
		}
	}
 
	private void onMemberEnterRoom(String identifierList[]) {
	
	}
 
	private void onMemberExitRoom(String identifierList[]) {
	
	} 
 
	private void onMemberOpenCamera(String identifierList[]) {
		LOG.d(TAG, "onMemberOpenCamera updateList " + Arrays.toString(identifierList));

		for(String identifier : identifierList){
		
			// Only remote ids are acted on; our own camera is shown through showLocalVideo
			// instead.
			if(qavsdkControl.isRemoteId(identifier)){
				requestView(identifier);
				mVideoViewBig.setVisibility(0);
			}
		}
	}
 
	private void onMemberCloseCamera(String identifierList[]) {
		LOG.d(TAG, "onMemberCloseCamera updateList " + Arrays.toString(identifierList));

		for(String identifier : identifierList){
		
			if(qavsdkControl.isRemoteId(identifier)){
				cancelView(identifier);
				if(mVideoViewBig != null)
					mVideoViewBig.setVisibility(1);
			}
		}
	}
 
	void requestView(String identifier) {
		LOG.d(TAG, "requestView() identifier " + identifier);

		// Empty ids, our own id and calls made while an earlier request is still pending return
		// without doing anything.
		if(TextUtils.isEmpty(identifier) || isViewRequesting 
				|| qavsdkControl.isSelfId(identifier)){
			return;
		}

		AVRoomMulti room = qavsdkControl.getRoom();
		if(room != null){
			AVEndpoint endPoint = room.getEndpointById(identifier);
			// A view is requested only if the endpoint currently has camera video.
			if(endPoint != null && endPoint.hasCameraVideo()){
				isViewRequesting = true;
				AVView videoView = new AVView();
				videoView.videoSrcType = 1;
				// One view of one member is requested, with source type 1 and size type 1.
				videoView.viewSizeType = 1;
				// 请求一路视频
				room.requestViewList(new String[]{identifier}, new AVView[]{videoView}, 1, requestViewListCompleteCallback);
			}
		}
	}

	private AVRoomMulti.RequestViewListCompleteCallback requestViewListCompleteCallback
			= new AVRoomMulti.RequestViewListCompleteCallback() {
		@Override
		public void OnComplete(String[] identifiers, AVView[] avViews, int count, int result, String message) {
			// The flag is cleared whatever the result, and only the first returned id is reported
			// to qavsdkControl.onVideoShow.
			isViewRequesting = false;
			if(identifiers != null && identifiers.length > 0){
				Intent intent = new Intent().putExtra("identifier", identifiers[0]);
				qavsdkControl.onVideoShow(intent);
			}
		}
	};
 
	void cancelView(String identifier) {
		LOG.d(TAG, "cancelView() identifier "+identifier);

		if(TextUtils.isEmpty(identifier) || isViewCanceling || qavsdkControl.isSelfId(identifier)){
			return;
		}

		AVRoomMulti room = qavsdkControl.getRoom();
		if(room != null){
			AVEndpoint endPoint = room.getEndpointById(identifier);
			if(endPoint != null){
				isViewCanceling = true;
				// All requested views are cancelled, not only the one for this id; the id serves
				// only to check that the member has an endpoint.
				room.cancelAllView(cancelAllViewCompleteCallback);
			}
		}
	}

	private AVCallback cancelAllViewCompleteCallback = new AVCallback() {
		@Override
		public void onComplete(int result, String message) {
			isViewCanceling = false;
			// The identifier reported to onVideoClosed comes from qavsdkControl, not from the id
			// passed to cancelView.
			String remoteIdentifier = qavsdkControl.getRemoteIdentifier();
			Intent intent = new Intent().putExtra("identifier", remoteIdentifier);
			qavsdkControl.onVideoClosed(intent);
		}
	};

	void closeRemoteVideo(){
		LOG.d(TAG,"closeRemoteVideo");
		String identifier = qavsdkControl.getRemoteIdentifier();
		cancelView(identifier);
	}
	
	/**
	 * Applies the new camera's mirroring to the view chosen for the given id.
	 */
	protected void onCameraSwitched(String oldCameraId,boolean isFrontCamera) {
		if(!TextUtils.isEmpty(oldCameraId)){
			GLVideoView videoView = getViewById(oldCameraId);
			if(videoView != null)
				videoView.setMirror(isFrontCamera);
		}
	}

}

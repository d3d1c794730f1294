/*
 * Runs a barcode-scanning camera screen inside a fragment. onCreateView inflates the layout,
 * initializes the decode engine and gets the shared DecoderLibrary; when that works, it registers
 * as the decode callback and puts the library's camera preview under an animated scan line.
 * onResume starts the preview and then decoding, onPause stops both and closes the camera, and
 * hiding or showing the fragment only stops or starts decoding. Each decoded string reaches
 * receivedDecodedData, which beeps, vibrates and broadcasts the text inside the app under the
 * action held by the host MipcaActivityCapture. If the library cannot be obtained, the layout
 * still shows but scanning never starts.
 */
package com.tormerix.zxing;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.fragment.app.Fragment;

import com.tormerix.log.LogUtil;
import com.tormerix.utils.MResource;
import com.tormerix.zxing.utils.BeepManager;
import com.imagealgorithmlab.barcode.DecodeEngine;
import com.imagealgorithmlab.barcode.camera.DecoderLibrary;

public class MipcaFragmentCaptrue extends Fragment implements DecoderLibrary.DecoderLibraryCallBack
{
    /**
     * View supplied by the library; initCamera adds it to fl_preview and onDestroyView removes it
     * again.
     */
    private View    cameraPreview;
    /**
     * Stays null when sharedObject throws, so the lifecycle methods that use it return early on
     * null.
     */
    private DecoderLibrary mDecodeLibrary;
    private View             mainView                 = null;

    private BeepManager      beepManager;
    // capture_preview 该帧作为相机预览帧的布局
    private FrameLayout      fl_preview;
    private ImageView        img_scan_line;

    private void sendBroadcast(String code)
    {
        LogUtil.si(MipcaFragmentCaptrue.class, "发送广播BarcodeResultAction");
        LogUtil.si(MipcaFragmentCaptrue.class, "Send the broadcast BarcodeResultAction");
        // The host activity must be a MipcaActivityCapture, or this cast throws
        // ClassCastException; its action field sets which receivers match.
        Intent intent = new Intent(((MipcaActivityCapture) getActivity()).action);
        intent.putExtra("code", code);
        // resultCode 0 marks a decoded code; BarcodeBroadcastReceiver takes a missing one for 1.
        intent.putExtra("resultCode", 0);
        // setPackage limits delivery to receivers in this app's own package.
        intent.setPackage(getActivity().getPackageName());
        getActivity().sendBroadcast(intent);
    }

    /**
     * 初始化相机设置
     */
    private void initCamera()
    {
        LogUtil.si(MipcaFragmentCaptrue.class, "----------------initCamera-----------------");
        // Registering the callback first routes every decode result to receivedDecodedData.
        mDecodeLibrary.setCallback(this);

        // Attach the camera preview to our view
        cameraPreview = mDecodeLibrary.getCameraPreview();
        if (cameraPreview != null)
        {
            LogUtil.si(MipcaFragmentCaptrue.class, "cameraPreview:hashcode " + cameraPreview.hashCode());
        }
        fl_preview.addView(cameraPreview);

        // Moves the scan line from the top of its parent down to 0.8 of the parent's height, with
        // no sideways motion.
        TranslateAnimation mAnimation = new TranslateAnimation(Animation.RELATIVE_TO_PARENT, 0f, Animation.RELATIVE_TO_PARENT, 0f,
                Animation.RELATIVE_TO_PARENT, 0f, Animation.RELATIVE_TO_PARENT, 0.8f);
        mAnimation.setDuration(3000);// 动画时间  
        /** 
         * INFINITE : 表示是循环 
         */
        mAnimation.setRepeatCount(Animation.INFINITE);// 设置重复次数,  
        /** 
         * REVERSE : 表示倒序回放 
         */
        mAnimation.setRepeatMode(Animation.REVERSE);
        // With REVERSE and INFINITE, one 3000 ms pass goes down and the next comes back up, so a
        // full down-and-up cycle takes 6000 ms and repeats until the view goes away.
        img_scan_line.startAnimation(mAnimation);

    }

    /**
     * 初始化界面UI
     */
    private void initViews()
    {
        LogUtil.si(MipcaFragmentCaptrue.class, "----------------initViews-----------------");
        // IDs are looked up by name at runtime through MResource; this must run after mainView is
        // inflated and before initCamera, which uses both views.
        fl_preview  = (FrameLayout) mainView.findViewById(MResource.getIdByName(getActivity(), "id", "capture_preview"));
        img_scan_line = (ImageView) mainView.findViewById(MResource.getIdByName(getActivity(), "id", "capture_scan_line"));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        LogUtil.si(MipcaFragmentCaptrue.class, "----------------onCreateView-----------------");
        mainView = inflater.inflate(MResource.getIdByName(getActivity(), "layout", "activity_zbar"), null);

        // Locks the host activity to portrait while this fragment creates its view.
        getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        beepManager = new BeepManager(getActivity());
        initViews();
        // 初始化解码引擎
        DecodeEngine.init(getActivity(), "YOUR_DECODE_ENGINE_KEY");
        LogUtil.si(MipcaFragmentCaptrue.class, "----------------DecodeEngine.init-----------------");
        try
        {
            // get DecoderLibrary instance
            mDecodeLibrary = DecoderLibrary.sharedObject(getActivity());
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        LogUtil.si(MipcaFragmentCaptrue.class, "----------------DecoderLibrary.sharedObject-----------------");
        // Skipped when sharedObject threw above, in which case mDecodeLibrary is still null.
        if (mDecodeLibrary != null)
        {
            initCamera();
        }
        return mainView;
    }

    @Override
    public void onPause()
    {
        super.onPause();
        LogUtil.si(MipcaFragmentCaptrue.class, "----------------onPause-----------------");
        // Decoding and preview stop before closeCamera, which repeats those two stops itself
        // before releasing the camera.
        stopScanning();
        closeCamera();
    }

    @Override
    public void onHiddenChanged(boolean hidden)
    {
        super.onHiddenChanged(hidden);
        LogUtil.si(MipcaFragmentCaptrue.class, "----------------onHiddenChanged-----------------");
        LogUtil.si(MipcaFragmentCaptrue.class, "hidden = " + hidden);
        if (mDecodeLibrary == null)
        {
            return;
        }
        // Only decoding is toggled here; the camera preview keeps running while the fragment is
        // hidden.
        if (hidden)
        {
            mDecodeLibrary.stopDecoding();
        }
        else
        {
            mDecodeLibrary.startDecoding();
        }
    }

    @Override
    public void onResume()
    {
        super.onResume();
        LogUtil.si(MipcaFragmentCaptrue.class, "----------------onResume-----------------");
        startScanning();
    }

    @Override
    public void onDestroyView()
    {
        super.onDestroyView();
        LogUtil.si(MipcaFragmentCaptrue.class, "----------------onDestroyView-----------------");
        beepManager.close();
        // A View can have only one parent, so the preview is detached here in case a later
        // onCreateView gets the same view back and adds it again.
        fl_preview.removeView(cameraPreview);
    }

    // cameraPreview view start
    void startScanning()
    {
        LogUtil.si(MipcaFragmentCaptrue.class, "----------------startScanning-----------------");
        if (mDecodeLibrary == null)
        {
            return;
        }
        // The preview starts before decoding, and stopScanning undoes them in the reverse order.
        mDecodeLibrary.startCameraPreview();
        mDecodeLibrary.startDecoding();
    }

    // cameraPreview view stop
    void stopScanning()
    {
        LogUtil.si(MipcaFragmentCaptrue.class, "----------------stopScanning-----------------");
        if (mDecodeLibrary == null)
        {
            return;
        }
        mDecodeLibrary.stopDecoding();
        mDecodeLibrary.stopCameraPreview();
    }

    @SuppressLint("NewApi")
    public void closeCamera()
    {
        LogUtil.si(MipcaFragmentCaptrue.class, "----------------closeCamera-----------------");
        if (mDecodeLibrary == null)
        {
            return;
        }
        // Stopping decoding and preview first lets closeCamera be called on its own without a
        // separate stopScanning call.
        mDecodeLibrary.stopDecoding();
        mDecodeLibrary.stopCameraPreview();
        mDecodeLibrary.closeCamera();
    }

    /**
     * Callback from DecoderLibrary for each decode result; it beeps and vibrates, then broadcasts
     * the text under the "code" extra of the screen's result action.
     */
    public void receivedDecodedData(String data)
    {
        String msg = "扫码结果为:" + data;
        LogUtil.si(MipcaFragmentCaptrue.class, msg);
        msg = "Scan result is:" + data;
        LogUtil.si(MipcaFragmentCaptrue.class, msg);
        // Feedback plays before the broadcast, on the thread the library uses to call back.
        beepManager.playBeepSoundAndVibrate();

        sendBroadcast(data);
    }

}

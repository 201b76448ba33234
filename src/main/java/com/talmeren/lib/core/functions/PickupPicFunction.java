/*
 * Lets Lua pick an image file from the device documents through the TAKE_PHOTO plugin. The Lua
 * function id is handed to the plugin as a result observer before the picker opens on the UI
 * thread with compression enabled.
 */
package com.talmeren.lib.core.functions;

import com.talmeren.lib.core.Cocos2dxActivityUtil;
import com.talmeren.lib.core.Cocos2dxActivityWrapper;
import com.talmeren.lib.core.takephoto.TakePhotoPlugin;
import com.jph.takephoto.compress.CompressConfig;

/**
 * 挑选本地文件
 */
public class PickupPicFunction {

    public static void apply(int methodId){

            TakePhotoPlugin takePhoto = (TakePhotoPlugin) Cocos2dxActivityWrapper.getContext().getPluginManager().getPlugin("TAKE_PHOTO");
            takePhoto.addTakeResultObserver(methodId);
            Cocos2dxActivityUtil.runOnUIThread(new Runnable() {
                @Override
                public void run() {
                    // Both quality and pixel compression are on, with at most 800 pixels and a
                    // maximum size of 20*1024, that is 20480.
                    CompressConfig config = new CompressConfig.Builder()
                            .setMaxPixel(800)
                            .setMaxSize(20*1024)
                            .enableQualityCompress(true)
                            .enablePixelCompress(true)
                            .create();
                    takePhoto.getTakePhoto().onEnableCompress(config,true);
                    takePhoto.getTakePhoto().onPickFromDocuments();
                }
            });
    }
}

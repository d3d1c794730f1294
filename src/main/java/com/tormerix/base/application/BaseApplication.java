/*
 * Application subclass that keeps a static reference to itself. At startup it reads flags from
 * config.xml to decide whether to install the crash handler, set up the database and set up the
 * service manager. Each step has its own try block. When a flag can't be read, the step runs
 * anyway, so an unreadable config acts as debug off with both inits on.
 */
package com.tormerix.base.application;

import android.app.Application;

import com.tormerix.commu.exception.InitException;
import com.tormerix.commu.tools.XMLmanager;
import com.tormerix.database.DataBaseManager;
import com.tormerix.exception.CrashHandler;
import com.tormerix.log.LogUtil;
import com.tormerix.services.ServiceManager;
import com.tormerix.widgets.ViewSet;

public class BaseApplication extends Application{
    /**
     * Set in onCreate, so both getters return null until the application has been created.
     */
    private static BaseApplication instance;
    public static BaseApplication getInstance(){
        return instance;
    }

    public static BaseApplication getApp(){
        return instance;
    }
    @Override
    public void onCreate() {
        super.onCreate();
        ViewSet.getScreen(this);
        instance = this;
        try {
            // The flag is read twice, once to log it and once to test it, and each read uses a new
            // XMLmanager.
            LogUtil.si(this.getClass(),"The debug flag is "+new XMLmanager().getNodeInt(getApplicationContext(), "config.xml", "debug"));
            if (new XMLmanager().getNodeInt(getApplicationContext(), "config.xml", "debug")==0){
                CrashHandler.getInstance().init(getApplicationContext());//非调试模式下初始化异常处理模块
            }
        } catch (InitException e) {
            e.printStackTrace();
            CrashHandler.getInstance().init(getApplicationContext());
        }

        try {
            LogUtil.si(this.getClass(),"The initDataBase flag is "+new XMLmanager().getNodeInt(getApplicationContext(), "config.xml", "initDataBase"));
            if (new XMLmanager().getNodeInt(getApplicationContext(), "config.xml", "initDataBase")==1){
                DataBaseManager.getInstance().init(getApplicationContext());//初始化数据库
            }

        } catch (InitException e) {
            e.printStackTrace();
            DataBaseManager.getInstance().init(getApplicationContext());//初始化数据库
        }

        try {
            LogUtil.si(this.getClass(),"The initServiceManager flag is "+new XMLmanager().getNodeInt(getApplicationContext(), "config.xml", "initServiceManager"));
            if (new XMLmanager().getNodeInt(getApplicationContext(), "config.xml", "initServiceManager")==1){
                ServiceManager.getInstence().init(getApplicationContext());//初始化硬件通信
            }
        } catch (Exception e) {
            e.printStackTrace();
            try {
                ServiceManager.getInstence().init(getApplicationContext());//初始化硬件通信
            }catch (Exception e1){
                e1.printStackTrace();
            }
        }
    }


}

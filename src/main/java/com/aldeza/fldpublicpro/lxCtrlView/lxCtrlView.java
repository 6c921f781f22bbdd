/*
 * Hosts the control panels for one screen: a container view keeps a map of child panels keyed by
 * CtrlViewType, shows the one that matches viewType, and forwards nearly every call to it. Each
 * constructor runs initChildViews, which builds the child set, adds the children to the view tree
 * and selects the GPS panel through setViewType. setCallback then hands the listener to the
 * visible child only. Each getter and setter takes the lock on views, looks up the current child,
 * and returns a fixed fallback when no child is mapped. Only setTuningValue and setLayoutParams
 * reach every child rather than just the current one.
 */
package com.aldeza.fldpublicpro.lxCtrlView;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import unnamed.CoordinateUtils;
import unnamed.DeviceState;
import unnamed.HexLogger;
import unnamed.LayoutUtils;

/**
 * Container that overrides the lxBasicView methods by delegating them, so callers can drive it
 * exactly as they would drive a single panel.
 */
public class lxCtrlView extends lxBasicView
{
    /*==================================================================================================

                                                定义

    ==================================================================================================*/

    /**
     * @class ViewCallback
     * @brief 控制面板回调
     */
    static public interface ViewCallback
    {
        /**
         * Listener for actions on the panels; setViewType gives it to the visible panel and sets
         * null on every hidden one.
         */
        public void onTakeoffClicked(lxBasicView view);

        /**
         * Returns an int, and several methods below return a boolean, so the listener can hand a
         * result back to the panel that raised the call.
         */
        public int onGpsFollowHoldCheck(lxBasicView view);

        public boolean onSwCamChanged(lxBasicView view, boolean flag);

        public boolean onGpsFollowStartCheck(lxBasicView view);

        public void onGyroChanged(lxBasicView view, boolean flag);

        public boolean onFlowChanged(lxBasicView view, boolean flag);

        public boolean onHandFlowChanged(lxBasicView view, boolean flag);

        public void onLockChanged(lxBasicView view, boolean flag);

        public boolean onRecordChanged(lxBasicView view, boolean flag);

        /**
         * Carries an int mode, unlike the boolean toggles around it.
         */
        public void onPathModeChanged(lxBasicView view, int value);

        /**
         * Carries the slider reading as a float, passed through unchanged.
         */
        public void onSliderMoved(lxBasicView view, float value);

        public void onExitClicked(lxBasicView view);

        public void onMvClicked(lxBasicView view);

        public void onHiddenChanged(lxBasicView view);

        public void onLandingClicked(lxBasicView view);

        public void onCircleClicked(lxBasicView view);

        public void onVr3DChanged(lxBasicView view, boolean flag);

        public void onGoHomeClicked(lxBasicView view);

        public void onFolderClicked(lxBasicView view);

        public void onCaptureClicked(lxBasicView view);

        public void onRouteChanged(lxBasicView view, boolean on);

        public void onStopClicked(lxBasicView view);

        public void onSettingsClicked(lxBasicView view);

        /**
         * mirror is the requested new mirror setting for the panel that raised the call.
         */
        public void onMirrorChanged(lxBasicView view, boolean mirror);
    }// ViewCallback

    /** @enum CtrlViewType
     * @brief 视图类型
     */
    public enum CtrlViewType
    {
        /**
         * Means no selection: setViewType ignores it, and getViewType returns it when no panel is
         * mapped for the current type.
         */
        elxCtrlViewTypeNil,
        elxCtrlViewTypeFld, // fld
        elxCtrlViewTypeUav, // UAV
        elxCtrlViewTypeGps; // GPS
        /**
         * Builds a new array in declaration order on every call, so a caller can modify it without
         * affecting later calls.
         */
        static public CtrlViewType[] getAllTypes()
        {
            return new CtrlViewType[] {
                    elxCtrlViewTypeNil,
                    elxCtrlViewTypeFld,
                    elxCtrlViewTypeUav,
                    elxCtrlViewTypeGps
            };
        }
    }// CtrlViewType

    /*==================================================================================================

                                                变量

    ==================================================================================================*/

    /** \var CtrlViewType viewType
     * \brief 视图类型
     */
    public CtrlViewType viewType = CtrlViewType.elxCtrlViewTypeNil;

    /** \var Map views
     * \brief 全部视图
     */
    public final Map views = new HashMap<CtrlViewType, lxBasicView>();

    /** \var Context context
     * \brief 应用层适用的上下文
     */
    public Context context = null;

    /** \var bool ready
     * \brief 初始化完成则置为true，用于调用setLayoutParams时判断
     */
    public boolean ready = false;

    /** \var int limitMode
     * \brief 飞控回复的限制模式 (the drone's 0x8A reply, set by the control screen)
     */
    public int limitMode = 0;

    /**
     * Only stores the mode; no method in this class reads limitMode, so its effect depends
     * entirely on code that reads the public field.
     */
    public void setLimitMode(int mode) {
        this.limitMode = mode;
    }

    /*==================================================================================================

                                                实现

    ==================================================================================================*/

    /** \fn lxCtrlView(Context)
     * \brief 构造函数
     */
    public lxCtrlView(@NonNull Context context) {
        // Java assigns field initializers such as views only after super returns, so
        // initChildViews can use the map only from this point on.
        super(context);
        // Builds and attaches the panels and selects the GPS one; every constructor ends with this
        // same call.
        initChildViews(context);
    }

    /** \fn lxCtrlView(Context, AttributeSet)
     * \brief 构造函数
     */
    public lxCtrlView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        // Same setup as the one-argument constructor; attrs is used only by the superclass.
        initChildViews(context);
    }

    /** \fn lxCtrlView(Context, AttributeSet, int)
     * \brief 构造函数
     */
    public lxCtrlView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Same setup again; defStyleAttr goes only to the superclass.
        initChildViews(context);
    }

    /** \fn void bindDevice(DeviceState, boolean, CoordinateUtils.LatLng2)
     * \brief 将设备状态转发给当前视图
     */
    @Override
    public void bindDevice(DeviceState ds, boolean connected, CoordinateUtils.LatLng2 gpsPos) {
        // Holding the views lock keeps the viewType read and the map lookup consistent with a
        // concurrent setViewType or initChildViews.
        synchronized (views) {
            // Only the current panel receives the device state, the connection flag and the
            // position; hidden panels are not updated here.
            lxBasicView view = (lxBasicView)views.get(viewType);
            if (view != null) {
                view.bindDevice(ds, connected, gpsPos);
            }
        }
    }

    /** \fn getATuningVpercent
     * \brief 获取A微调滑块百分比
     */
    @Override
    public float getATuningVpercent() {
        synchronized (views) {
            lxBasicView view = (lxBasicView)views.get(viewType);
            // 0.5f is the fallback here and in every other stick and trim getter, while the path
            // percentages fall back to 0.
            return view == null ? 0.5f : view.getATuningVpercent();
        }
    }

    /** \fn getBackBtnState
     * \brief 获取返回按钮状态
     */
    @Override
    public boolean getBackBtnState() {
        synchronized (views) {
            lxBasicView view = (lxBasicView) views.get(viewType);
            // false is the fallback for most boolean getters; getCtrlHidBtnState and getHlBtnState
            // are the two that fall back to true.
            return (view == null) ? false : view.getBackBtnState();
        }
    }

    /** \fn getCtrlHidBtnState
     * \brief 获取控制隐藏按钮状态
     */
    @Override
    public boolean getCtrlHidBtnState() {
        synchronized (views) {
            lxBasicView view = (lxBasicView) views.get(viewType);
            // Unlike most button getters, this returns true when no panel is mapped.
            return (view == null) ? true : view.getCtrlHidBtnState();
        }
    }

    /** \fn getDownBtnState
     * \brief 降落按钮状态
     */
    @Override
    public boolean getDownBtnState() {
        synchronized (views) {
            lxBasicView view = (lxBasicView) views.get(viewType);
            return (view == null) ? false : view.getDownBtnState();
        }
    }

    /** \fn getETuningVpercent
     * \brief 获取E微调滑块百分比
     */
    @Override
    public float getETuningVpercent() {
        synchronized (views) {
            lxBasicView view = (lxBasicView)views.get(viewType);
            return view == null ? 0.5f : view.getETuningVpercent();
        }
    }

    /** \fn getEaSliderXpercent
     * \brief 获取EA摇杆x轴比率
     */
    @Override
    public float getEaSliderXpercent() {
        synchronized (views) {
            lxBasicView view = (lxBasicView)views.get(viewType);
            // With no panel mapped, the EA stick reads 0.5f on both axes, the same fallback the TR
            // stick getters use.
            return view == null ? 0.5f : view.getEaSliderXpercent();
        }
    }

    /** \fn getEaSliderYpercent
     * \brief 获取EA摇杆y轴比率
     */
    @Override
    public float getEaSliderYpercent() {
        synchronized (views) {
            lxBasicView view = (lxBasicView)views.get(viewType);
            return view == null ? 0.5f : view.getEaSliderYpercent();
        }
    }

    /** \fn getExitGpsModelState
     * \brief 获取退出GPS模式状态
     */
    @Override
    public boolean getExitGpsModelState() {
        synchronized (views) {
            lxBasicView view = (lxBasicView) views.get(viewType);
            return (view == null) ? false : view.getExitGpsModelState();
        }
    }

    /** \fn getGestureBtnState
     * \brief 获取手势按钮状态
     */
    @Override
    public boolean getGestureBtnState() {
        synchronized (views) {
            lxBasicView view = (lxBasicView) views.get(viewType);
            return (view == null) ? false : view.getGestureBtnState();
        }
    }

    /** \fn getGpsFollowState
     * \brief 获取gps跟随按钮状态
     */
    @Override
    public boolean getGpsFollowState() {
        synchronized (views) {
            lxBasicView view = (lxBasicView) views.get(viewType);
            // Reports the state of the current panel only; a hidden panel's GPS follow state is
            // never consulted.
            return (view == null) ? false : view.getGpsFollowState();
        }
    }

    /** \fn getGyoBtnState
     * \brief 获取体感控制按钮状态
     */
    @Override
    public boolean getGyoBtnState() {
        synchronized (views) {
            lxBasicView view = (lxBasicView) views.get(viewType);
            return (view == null) ? false : view.getGyoBtnState();
        }
    }

    /** \fn getGyoCheckBtnState
     * \brief 获取陀螺仪校准按钮状态
     */
    @Override
    public boolean getGyoCheckBtnState() {
        synchronized (views) {
            lxBasicView view = (lxBasicView) views.get(viewType);
            return (view == null) ? false : view.getGyoCheckBtnState();
        }
    }

    /** \fn getHandFlowState
     * \brief 获取手势识别开始或停止按钮状态
     */
    @Override
    public boolean getHandFlowState() {
        synchronized (views) {
            lxBasicView view = (lxBasicView) views.get(viewType);
            return (view == null) ? false : view.getHandFlowState();
        }
    }

    /** \fn getHeadlessBtnState
     * \brief 获取无头模式按钮状态
     */
    @Override
    public boolean getHeadlessBtnState() {
        synchronized (views) {
            lxBasicView view = (lxBasicView) views.get(viewType);
            return (view == null) ? false : view.getHeadlessBtnState();
        }
    }

    /** \fn getHiddenBtnState
     * \brief 获取隐藏按钮当前状态
     */
    @Override
    public boolean getHiddenBtnState() {
        synchronized (views) {
            lxBasicView view = (lxBasicView) views.get(viewType);
            return (view == null) ? false : view.getHiddenBtnState();
        }
    }

    /** \fn getHlBtnState
     * \brief 获取高低速按钮当前状态
     */
    @Override
    public boolean getHlBtnState() {
        synchronized (views) {
            lxBasicView view = (lxBasicView) views.get(viewType);
            // Falls back to true, the second exception alongside getCtrlHidBtnState.
            return (view == null) ? true : view.getHlBtnState();
        }
    }

    /** \fn getLockBtnState
     * \brief 获取锁定解锁按钮当前状态
     */
    @Override
    public boolean getLockBtnState() {
        synchronized (views) {
            lxBasicView view = (lxBasicView) views.get(viewType);
            return (view == null) ? false : view.getLockBtnState();
        }
    }

    /** \fn getMirrorBtnState
     * \brief 获取镜像按钮当前状态
     */
    @Override
    public boolean getMirrorBtnState() {
        synchronized (views) {
            lxBasicView view = (lxBasicView) views.get(viewType);
            return (view == null) ? false : view.getMirrorBtnState();
        }
    }

    /** \fn getMoreBtnState
     * \brief 获取更多按钮当前状态
     */
    @Override
    public boolean getMoreBtnState() {
        synchronized (views) {
            lxBasicView view = (lxBasicView) views.get(viewType);
            return (view == null) ? false : view.getMoreBtnState();
        }
    }

    /** \fn getOnoffBtnState
     * \brief 获取开关按钮状态
     */
    @Override
    public boolean getOnoffBtnState() {
        synchronized (views) {
            lxBasicView view = (lxBasicView) views.get(viewType);
            return (view == null) ? false : view.getOnoffBtnState();
        }
    }

    /** \fn getPathBtnState
     * \brief 获取路线管理按钮状态
     */
    @Override
    public boolean getPathBtnState() {
        synchronized (views) {
            lxBasicView view = (lxBasicView) views.get(viewType);
            return (view == null) ? false : view.getPathBtnState();
        }
    }

    /** \fn getPathPercentX
     * \brief 获取路线x坐标百分比
     */
    @Override
    public float getPathPercentX() {
        synchronized (views) {
            lxBasicView view = (lxBasicView) views.get(viewType);
            // Falls back to 0 rather than 0.5f; the int 0 is widened to float by the conditional
            // expression.
            return (view == null) ? 0 : view.getPathPercentX();
        }
    }

    /** \fn getPathPercentY
     * \brief 获取路线y坐标百分比
     */
    @Override
    public float getPathPercentY() {
        synchronized (views) {
            lxBasicView view = (lxBasicView) views.get(viewType);
            return (view == null) ? 0 : view.getPathPercentY();
        }
    }

    /** \fn getPtzUpDnState
     * \brief 获取云台上下按钮状态
     */
    @Override
    public int getPtzUpDnState() {
        synchronized (views) {
            lxBasicView view = (lxBasicView) views.get(viewType);
            // The int getters, namely this one, getSpeedBtnState and getXyRollFlag, all fall back
            // to 0.
            return (view == null) ? 0 : view.getPtzUpDnState();
        }
    }

    /** \fn getRTuningVpercent
     * \brief 获取R微调滑块百分比
     */
    @Override
    public float getRTuningVpercent() {
        synchronized (views) {
            lxBasicView view = (lxBasicView)views.get(viewType);
            return view == null ? 0.5f : view.getRTuningVpercent();
        }
    }

    /** \fn getRecordBtnState
     * \brief 获取录像按钮状态
     */
    @Override
    public boolean getRecordBtnState() {
        synchronized (views) {
            lxBasicView view = (lxBasicView) views.get(viewType);
            return (view == null) ? false : view.getRecordBtnState();
        }
    }

    /** \fn getRollBtnState()
     * \brief 翻滚状态
     */
    @Override
    public boolean getRollBtnState() {
        synchronized (views) {
            lxBasicView view = (lxBasicView) views.get(viewType);
            return (view == null) ? false : view.getRollBtnState();
        }
    }

    /** \fn getRouteBtnState
     * \brief 获取路线按钮状态
     */
    @Override
    public boolean getRouteBtnState() {
        synchronized (views) {
            lxBasicView view = (lxBasicView) views.get(viewType);
            return (view == null) ? false : view.getRouteBtnState();
        }
    }

    /** \fn getSpeedBtnState()
     * \brief 获取速度按钮状态
     */
    @Override
    public int getSpeedBtnState() {
        synchronized (views) {
            lxBasicView view = (lxBasicView) views.get(viewType);
            // Returns the panel's int speed state unchanged, or 0 when no panel is mapped.
            return (view == null) ? 0 : view.getSpeedBtnState();
        }
    }

    /** \fn getStopBtnState
     * \brief 返回当前视图停止按钮状态
     */
    @Override
    public boolean getStopBtnState() {
        synchronized (views) {
            lxBasicView view = (lxBasicView) views.get(viewType);
            return (view == null) ? false : view.getStopBtnState();
        }
    }

    /** \fn getSwCamBtnState
     * \brief 获取相机切换按钮状态
     */
    @Override
    public boolean getSwCamBtnState() {
        synchronized (views) {
            lxBasicView view = (lxBasicView) views.get(viewType);
            return (view == null) ? false : view.getSwCamBtnState();
        }
    }

    /** \fn getTTuningVpercent
     * \brief 获取T微调滑块百分比
     */
    @Override
    public float getTTuningVpercent() {
        synchronized (views) {
            lxBasicView view = (lxBasicView)views.get(viewType);
            return view == null ? 0.5f : view.getTTuningVpercent();
        }
    }

    /** \fn getTrSliderXpercent
     * \brief 获取TR摇杆x轴比率
     */
    @Override
    public float getTrSliderXpercent() {
        synchronized (views) {
            lxBasicView view = (lxBasicView)views.get(viewType);
            return view == null ? 0.5f : view.getTrSliderXpercent();
        }
    }

    /** \fn getTrSliderYpercent
     * \brief 获取TR摇杆y轴比率
     */
    @Override
    public float getTrSliderYpercent() {
        synchronized (views) {
            lxBasicView view = (lxBasicView)views.get(viewType);
            return view == null ? 0.5f : view.getTrSliderYpercent();
        }
    }

    /** \fn getUpBtnState
     * \brief 返回起飞按钮状态
     */
    @Override
    public boolean getUpBtnState() {
        synchronized (views) {
            lxBasicView view = (lxBasicView) views.get(viewType);
            return (view == null) ? false : view.getUpBtnState();
        }
    }

    /** \fn getViewType
     * \brief 返回当前视图类型
     */
    @Override
    public CtrlViewType getViewType() {
        synchronized (views) {
            lxBasicView view = (lxBasicView)views.get(viewType);
            // The answer comes from the child's own getViewType, not from the map key or the
            // viewType field.
            if (view != null) return view.getViewType();
        }
        // Reached only when no panel is mapped for viewType; the lock is already released, since
        // this return reads no shared state.
        return CtrlViewType.elxCtrlViewTypeNil;
    }

    /** \fn getVr3DBtnState
     * \brief 获取3d按钮当前状态
     */
    @Override
    public boolean getVr3DBtnState() {
        synchronized (views) {
            lxBasicView view = (lxBasicView) views.get(viewType);
            return (view == null) ? false : view.getVr3DBtnState();
        }
    }

    /** \fn getXyRollFlag()
     * \brief 水平翻滚
     */
    @Override
    public int getXyRollFlag() {
        synchronized (views) {
            lxBasicView view = (lxBasicView) views.get(viewType);
            return (view == null) ? 0 : view.getXyRollFlag();
        }
    }

    /** \fn onFlagChanged(boolean)
     * \brief 将标志变化转发给当前视图
     */
    @Override
    public void onFlagChanged(boolean flag) {
        synchronized (views) {
            lxBasicView view = (lxBasicView) views.get(viewType);
            // Passes the flag to the current panel only; with no panel mapped, the call has no
            // effect.
            if (view != null) view.onFlagChanged(flag);
        }
    }

    /** \fn setTrackPosition(float, float)
     * \brief 更新摇杆滑块位置
     */
    @Override
    public void setTrackPosition(float percentX, float percentY) {
        synchronized (views) {
            lxBasicView view = (lxBasicView) views.get(viewType);
            if (view != null) {
                // percentX and percentY go to the current panel unchanged, and no range check is
                // done here.
                view.setTrackPosition(percentX, percentY);
            }
        }
    }

    /** \fn void setTuningValue(float, int)
     * \brief 更新全部视图的微调数值
     */
    @Override
    public void setTuningValue(float value, int index) {
        synchronized (views) {
            // Iterates over every mapped panel, so hidden panels receive the same tuning value as
            // the visible one.
            for (Object key : views.keySet()) {
                // The map is declared raw, so each key comes back as Object and is cast to
                // CtrlViewType.
                CtrlViewType type = (CtrlViewType) key;
                lxBasicView view = (lxBasicView) views.get(type);
                // index picks which trim the value belongs to; this class passes both through
                // without interpreting them.
                if (view != null) view.setTuningValue(value, index);
            }
        }
    }

    /** \fn resetState()
     * \brief 恢复（初始化）显示状态
     */
    @Override
    public void resetState() {
        synchronized (views) {
            lxBasicView view = (lxBasicView) views.get(viewType);
            // Resets the current panel only; hidden panels keep their state.
            if (view != null) view.resetState();
        }
    }

    /** \fn setPanelEnabled(boolean)
     * \brief 启用或禁用控制面板
     */
    @Override
    public void setPanelEnabled(boolean enable) {
        synchronized (views) {
            lxBasicView view = (lxBasicView) views.get(viewType);
            // Enables or disables the visible panel only; after a later setViewType, the newly
            // shown panel keeps its own enabled state.
            if (view != null) view.setPanelEnabled(enable);
        }
    }

    /** \fn setOverlayVisible
     * \brief 启用或禁用遮罩界面
     */
    @Override
    public void setOverlayVisible(boolean enable) {
        synchronized (views) {
            lxBasicView view = (lxBasicView) views.get(viewType);
            // Same delegation for the overlay; it has no effect when no panel is mapped.
            if (view != null) view.setOverlayVisible(enable);
        }
    }

    /** \fn setCallback
     * \brief 绑定回调接口
     */
    public void setCallback(ViewCallback cb) {
        // viewCallback is an inherited field and is stored here before any panel sees it.
        viewCallback = cb;
        // Reruns setViewType with the current type, so the visible panel gets the new listener at
        // once and the others get null. Because setViewType returns early for Nil, a callback set
        // while viewType is Nil reaches no panel.
        setViewType(viewType);
    }

    /** \fn setCtrlUdrlRLmode
     * \brief 设置上下左右按键模式
     */
    @Override
    public void setCtrlUdrlRLmode(int mode) {
        synchronized (views) {
            lxBasicView view = (lxBasicView) views.get(viewType);
            // mode passes straight to the current panel; this class assigns it no meaning.
            if (view != null) view.setCtrlUdrlRLmode(mode);
        }
    }

    /** \fn setDeviceOrientation
     * \brief 设置设备方向
     */
    @Override
    public void setDeviceOrientation(int orientation) {
        synchronized (views) {
            lxBasicView view = (lxBasicView) views.get(viewType);
            // orientation is forwarded as an int without checking, to the visible panel only.
            if (view != null) view.setDeviceOrientation(orientation);
        }
    }

    /** \fn setDownBtnState
     * \brief 更新down按钮
     */
    @Override
    public void setDownBtnState(boolean state) {
        synchronized (views) {
            lxBasicView view = (lxBasicView)views.get(viewType);
            if (view != null) {
                // Button states set here live in the current panel alone; switching viewType later
                // does not carry them over to another panel.
                view.setDownBtnState(state);
            }
        }
    }

    /** \fn setFunBtnMode
     * \brief 设置功能按钮模式
     */
    @Override
    public void setFunBtnMode(boolean isCfg) {
        synchronized (views) {
            lxBasicView view = (lxBasicView)views.get(viewType);
            if (view != null) {
                view.setFunBtnMode(isCfg);
            }
        }
    }

    /** \fn setGestureBtnState
     * \brief 设置手势按钮状态
     */
    @Override
    public void setGestureBtnState(boolean selected) {
        synchronized (views) {
            lxBasicView view = (lxBasicView) views.get(viewType);
            // The selection state goes to the visible panel only.
            if (view != null) view.setGestureBtnState(selected);
        }
    }

    /** \fn setGoBackBtnState
     * \brief 设置返航按钮状态
     */
    @Override
    public void setGoBackBtnState(boolean selected) {
        synchronized (views) {
            lxBasicView view = (lxBasicView) views.get(viewType);
            if (view != null) view.setGoBackBtnState(selected);
        }
    }

    /** \fn setGpsPathMode
     * \brief 设置GPS路径模式
     */
    @Override
    public void setGpsPathMode(int mode) {
        synchronized (views) {
            lxBasicView view = (lxBasicView) views.get(viewType);
            // Only the current panel learns the path mode; it is not stored on the container.
            if (view != null) view.setGpsPathMode(mode);
        }
    }

    /** \fn setGpsPtCount
     * \brief 设置GPS路点数目
     */
    @Override
    public void setGpsPtCount(int count) {
        synchronized (views) {
            lxBasicView view = (lxBasicView) views.get(viewType);
            // count is forwarded unchanged, and zero or negative values are not filtered here.
            if (view != null) view.setGpsPtCount(count);
        }
    }

    /** \fn setGyoBtnState
     * \brief 设置体感控制按钮状态
     */
    @Override
    public void setGyoBtnState(boolean selected) {
        synchronized (views) {
            lxBasicView view = (lxBasicView) views.get(viewType);
            if (view != null) view.setGyoBtnState(selected);
        }
    }

    /** \fn setHandFlowBtnState
     * \brief 手势识别开始或结束
     */
    @Override
    public void setHandFlowBtnState(boolean state) {
        synchronized (views) {
            lxBasicView view = (lxBasicView)views.get(viewType);
            if (view != null) {
                view.setHandFlowBtnState(state);
            }
        }
    }

    /** \fn setHiddenBtnState
     * \brief 设置（初始化）隐藏按钮状态
     */
    @Override
    public void setHiddenBtnState(boolean selected) {
        synchronized (views) {
            lxBasicView view = (lxBasicView) views.get(viewType);
            if (view != null) view.setHiddenBtnState(selected);
        }
    }

    /** \fn setHlBtnState
     * \brief 设置（初始化）高低速按钮状态
     */
    @Override
    public void setHlBtnState(boolean high) {
        synchronized (views) {
            lxBasicView view = (lxBasicView) views.get(viewType);
            if (view != null) view.setHlBtnState(high);
        }
    }

    /** \fn setIsSuportPtz
     * \brief 设置是否支持云台
     */
    @Override
    public void setIsSuportPtz(boolean suportPtz) {
        synchronized (views) {
            lxBasicView view = (lxBasicView) views.get(viewType);
            // Support flags like this one, setIsSuportStop and setIsSuportUdrl go to the current
            // panel only, so they must be set again after the panel type changes.
            if (view != null) view.setIsSuportPtz(suportPtz);
        }
    }

    /** \fn setIsSuportStop
     * \brief 设置是否支持停止
     */
    @Override
    public void setIsSuportStop(boolean support) {
        synchronized (views) {
            lxBasicView view = (lxBasicView) views.get(viewType);
            if (view != null) view.setIsSuportStop(support);
        }
    }

    /** \fn setIsSuportUdrl
     * \brief 设置是否支持上下左右按键
     */
    @Override
    public void setIsSuportUdrl(boolean suportUdrl) {
        synchronized (views) {
            lxBasicView view = (lxBasicView) views.get(viewType);
            if (view != null) view.setIsSuportUdrl(suportUdrl);
        }
    }

    /** \fn setLandingBtnSetate
     * \brief 设置降落按钮状态
     */
    @Override
    public void setLandingBtnSetate(boolean start) {
        synchronized (views) {
            lxBasicView view = (lxBasicView) views.get(viewType);
            // start is forwarded to the current panel, which decides how the landing button
            // reflects it.
            if (view != null) view.setLandingBtnSetate(start);
        }
    }

    /** \fn setLayoutParams
     * \brief 设置布局参数，并同步全部子视图的尺寸
     */
    @Override
    public void setLayoutParams(ViewGroup.LayoutParams params) {
        // The superclass is updated before the ready check, so the container itself is resized
        // even when its children are not.
        super.setLayoutParams(params);
        // ready stays false until initChildViews finishes. A call made earlier, for example from
        // the superclass constructor while views is still unassigned, returns here without
        // touching the map.
        if (!ready) return;
        synchronized (views) {
            for (Object key : views.keySet()) {
                CtrlViewType type = (CtrlViewType)key;
                lxBasicView view = (lxBasicView)views.get(type);
                if (view != null) {
                    // Every panel, visible or hidden, is placed at origin 0,0 with the width and
                    // height from params, so all panels share the container's full area.
                    LayoutUtils.placeView(0, 0, params.width, params.height, view);
                }
            }
        }
    }

    /** \fn setLockBtnState
     * \brief 设置（初始化）锁定解锁按钮状态
     */
    @Override
    public void setLockBtnState(boolean locked) {
        synchronized (views) {
            lxBasicView view = (lxBasicView) views.get(viewType);
            if (view != null) view.setLockBtnState(locked);
        }
    }

    /** \fn setMirrorBtnState
     * \brief 设置镜像按钮状态
     */
    @Override
    public void setMirrorBtnState(boolean mirror) {
        synchronized (views) {
            lxBasicView view = (lxBasicView) views.get(viewType);
            if (view != null) view.setMirrorBtnState(mirror);
        }
    }

    /** \fn setMoreBtnState
     * \brief 设置（初始化）更多按钮状态
     */
    @Override
    public void setMoreBtnState(boolean more) {
        synchronized (views) {
            lxBasicView view = (lxBasicView) views.get(viewType);
            if (view != null) view.setMoreBtnState(more);
        }
    }

    /** \fn setOnoffBtnState
     * \brief 设置（初始化）开关按钮状态
     */
    @Override
    public void setOnoffBtnState(boolean on) {
        synchronized (views) {
            lxBasicView view = (lxBasicView) views.get(viewType);
            if (view != null) view.setOnoffBtnState(on);
        }
    }

    /** \fn setPathBtnState
     * \brief 设置（初始化）路线管理按钮状态
     */
    @Override
    public void setPathBtnState(boolean started) {
        synchronized (views) {
            lxBasicView view = (lxBasicView) views.get(viewType);
            if (view != null) view.setPathBtnState(started);
        }
    }

    /** \fn setPersonFlowBtnState
     * \brief 更新person按钮状态
     */
    @Override
    public void setPersonFlowBtnState(boolean state) {
        synchronized (views) {
            lxBasicView view = (lxBasicView)views.get(viewType);
            if (view != null) {
                view.setPersonFlowBtnState(state);
            }
        }
    }

    /** \fn setRecordBtnState
     * \brief 设置（初始化）recording按钮状态
     */
    @Override
    public void setRecordBtnState(boolean started) {
        synchronized (views) {
            lxBasicView view = (lxBasicView) views.get(viewType);
            if (view != null) view.setRecordBtnState(started);
        }
    }

    /** \fn setRecordText
     * \brief 设置录像文本
     */
    @Override
    public void setRecordText(String text) {
        synchronized (views) {
            lxBasicView view = (lxBasicView) views.get(viewType);
            // The text goes to the current panel only and is not kept on the container.
            if (view != null) view.setRecordText(text);
        }
    }

    /** \fn setRollBtnState
     * \brief 翻滚
     */
    @Override
    public void setRollBtnState(boolean enable) {
        synchronized (views) {
            lxBasicView view = (lxBasicView) views.get(viewType);
            if (view != null) view.setRollBtnState(enable);
        }
    }

    /** \fn setStopBtnState
     * \brief 设置当前视图中“停止”按钮状态
     */
    @Override
    public void setStopBtnState(boolean selected) {
        synchronized (views) {
            lxBasicView view = (lxBasicView) views.get(viewType);
            // Sets the stop button on the current panel only.
            if (view != null) view.setStopBtnState(selected);
        }
    }

    /** \fn setSwCamBtnState
     * \brief 设置切换相机按钮状态
     */
    @Override
    public void setSwCamBtnState(boolean sw) {
        synchronized (views) {
            lxBasicView view = (lxBasicView) views.get(viewType);
            if (view != null) view.setSwCamBtnState(sw);
        }
    }

    /** \fn setUpBtnState
     * \brief 更新up按钮
     */
    @Override
    public void setUpBtnState(boolean state) {
        synchronized (views) {
            lxBasicView view = (lxBasicView)views.get(viewType);
            if (view != null) {
                // Same delegation as setDownBtnState, for the up button.
                view.setUpBtnState(state);
            }
        }
    }

    /** \fn setViewType
     * \brief 设置当前视图类型
     */
    public void setViewType(CtrlViewType t) {
        // Nil is rejected before the lock is taken, so viewType and panel visibility stay as they
        // were.
        if (t == CtrlViewType.elxCtrlViewTypeNil) return;
        synchronized (views) {
            // viewType changes inside the lock, so a delegating call sees either the old type and
            // old visibility or the new type with the new visibility.
            viewType = t;
            for (Object key : views.keySet()) {
                CtrlViewType type = (CtrlViewType) key;
                lxBasicView view = (lxBasicView) views.get(type);
                if (view != null) {
                    // A panel is matched by the type it reports itself, not by its map key. The
                    // GPS panel stored under elxCtrlViewTypeGps is shown only if lxGpsCtrlView
                    // reports elxCtrlViewTypeGps.
                    boolean visible = (view.getViewType() == viewType);
                    // GONE rather than INVISIBLE, so hidden panels take up no layout space.
                    view.setVisibility(visible ? VISIBLE : GONE);
                    // Hidden panels get a null callback, so the listener is attached only to the
                    // panel on screen.
                    view.viewCallback = visible ? viewCallback : null;
                }
            }
        }
    }

    /** \fn setVr3DBtnState
     * \brief 设置（初始化）3D/2D按钮状态
     */
    @Override
    public void setVr3DBtnState(boolean enable) {
        synchronized (views) {
            lxBasicView view = (lxBasicView) views.get(viewType);
            if (view != null) view.setVr3DBtnState(enable);
        }
    }

    /** \fn initChildViews(Context)
     * \brief 初始化子视图
     */
    private void initChildViews(Context context) {

        // Stored first, because the panels built below are created with this context.
        this.context = context;
        // The map lock is held for the whole rebuild, so no delegating call sees a half-filled
        // map.
        synchronized (views) {
            // 清空所有子界面
            for (Object key : views.keySet()) {
                CtrlViewType type = (CtrlViewType) key;
                lxBasicView view = (lxBasicView) views.get(type);
                // Detaches any panels already mapped before the map is cleared; on a newly built
                // instance the map is empty and this loop does nothing.
                if (view != null) removeView(view);
            }
            // Clearing after detaching leaves no panel in the view tree that the map has lost
            // track of.
            views.clear();
            // 添加新的子界面
            views.put(CtrlViewType.elxCtrlViewTypeGps, new lxGpsCtrlView(this.context));
            // 添加全部子界面
            for (Object key : views.keySet()) {
                CtrlViewType type = (CtrlViewType) key;
                lxBasicView view = (lxBasicView) views.get(type);
                // Adds every mapped panel as a child of this container, in map iteration order;
                // right now that is just the GPS panel.
                if (view != null) addView(view);
            }
        }

        // Selects the only mapped panel, making it visible and the target of every later
        // delegating call, and gives it the current viewCallback.
        setViewType(CtrlViewType.elxCtrlViewTypeGps);
        // Set last, so setLayoutParams resizes children only once the map and the visibility are
        // in place.
        ready = true;
    }

    /** \fn handleKey(boolean)
     * \brief 转发给当前视图处理
     */
    @Override
    public boolean handleKey(boolean mode) {
        synchronized (views) {
            lxBasicView view = (lxBasicView) views.get(viewType);
            // Returns false when no panel is mapped, and otherwise the current panel's result for
            // the key.
            return view == null ? false : view.handleKey(mode);
        }
    }
}// class lxCtrlView

package com.example.trade;

import android.view.View;

/**
 * 列表项渲染器接口
 * 
 * 实现此接口以自定义列表项的布局与数据绑定。
 */
public interface ItemRenderer
{
    /** 返回列表项使用的布局资源 ID */
    int getLayoutId();

    /** 将数据绑定到视图 */
    void bindView(View view, Object data);

    /** 判断两个数据项是否匹配（用于 findItem 查找） */
    boolean matches(Object a, Object b);
}

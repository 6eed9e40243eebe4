/*
 * The same page as SmdkFragment with only its layout swapped.
 */
package com.zm.sport_zy.fragment

import com.alibaba.android.arouter.facade.annotation.Route
import com.ys.peaswalk.R

@Route(path = "/hw/zqdk")
class ZqdkFragment : SmdkFragment() {
    override val layoutRes = R.layout.hw_zqdk_fragment
}

/*
 * Names the four game platforms a market listing can belong to.
 */
package com.velvotec.d2helper.mainbusiness.community.model.market

enum class D2MarketPlatform {
    PC, PS, XBOX, NS;
}

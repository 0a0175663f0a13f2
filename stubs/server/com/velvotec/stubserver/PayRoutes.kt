// Stands in for the maker's server: written for this project from the app's callers
// (TMAlipayUtils, D2PayUtils), not from the maker's code. PAY host, Alipay orders and membership.
// The payment provider is not here: an order counts as paid only after Store.markPaid, which stands
// for the provider's notification and is called by tests alone.
package com.velvotec.stubserver

import java.util.WeakHashMap

class PayOrder(val tradeId: String, val tmId: String, val productId: String) {
    var paid = false
    var verified = false
}

private val ordersByStore = WeakHashMap<Store, MutableMap<String, PayOrder>>()

/** Orders by trade id. */
val Store.orders: MutableMap<String, PayOrder>
    get() = synchronized(ordersByStore) { ordersByStore.getOrPut(this) { LinkedHashMap() } }

/** The payment provider's notice that [tradeId] was paid (tests only). False for an unknown order. */
fun Store.markPaid(tradeId: String): Boolean = synchronized(this) {
    orders[tradeId]?.let { it.paid = true } != null
}

/** Permanent memberships (`days` 0) end on 9999-12-31. */
private const val FOREVER = 253402300799L

internal fun StubServer.registerPayRoutes() {
    fun product(id: String?) = store.readArray("products.json").let { arr ->
        (0 until arr.length()).map { arr.getJSONObject(it) }.firstOrNull { it.optString("id") == id }
    }

    /** Grants the order's membership once: it runs on from the end of a current one. */
    fun grant(order: PayOrder) {
        if (order.verified) return
        val p = product(order.productId) ?: return
        val source = p.optString("source")
        val days = p.optLong("days")
        val end = if (days == 0L) FOREVER else {
            val current = store.privilegesOf(order.tmId, source).filter { it.type == "member" }.maxOfOrNull { it.expire } ?: 0L
            maxOf(current, store.now()) + days * 86400
        }
        store.grantMembership(order.tmId, end, source)
        order.verified = true
    }

    /** The caller's paid order, or the envelope that refuses it. */
    fun paidOrder(req: Req, user: User): Pair<PayOrder?, Res?> {
        val order = store.orders[req.param("trade_id").orEmpty()]
        return when {
            order == null || order.tmId != user.tmId -> null to game(null, "1004", "订单不存在")
            !order.paid -> null to game(null, "1010", "订单未支付")
            else -> order to null
        }
    }

    // GET product_id -> data {order (the string the Alipay SDK is given), trade_id}.
    get("/account/pay/order", gameAuth { req, user ->
        val p = product(req.param("product_id")) ?: return@gameAuth game(null, "1001", "商品不存在")
        val tradeId = "T${store.now()}${store.newId()}"
        store.orders[tradeId] = PayOrder(tradeId, user.tmId, p.getString("id"))
        val order = "app_id=stub&out_trade_no=$tradeId&subject=${p.getString("id")}&total_amount=${p.getString("price")}"
        game(jsonOf("order" to order, "trade_id" to tradeId))
    })

    // GET trade_id, product_id: a paid order of that product grants its membership.
    get("/account/pay/verify-membership", gameAuth { req, user ->
        val (order, refused) = paidOrder(req, user)
        if (order == null) return@gameAuth refused!!
        if (order.productId != req.param("product_id")) return@gameAuth game(null, "1001", "商品与订单不符")
        grant(order)
        game()
    })

    // GET trade_id: a paid order grants its membership (D2Helper's permanent one).
    get("/account/check-member", gameAuth { req, user ->
        val (order, refused) = paidOrder(req, user)
        if (order == null) return@gameAuth refused!!
        grant(order)
        game()
    })
}

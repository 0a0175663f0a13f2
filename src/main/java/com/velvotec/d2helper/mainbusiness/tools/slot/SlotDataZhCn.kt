package com.velvotec.d2helper.mainbusiness.tools.slot

/**
 * 装备孔数数据（简体）. No Simplified data exists: the Traditional data stands in (its type and tier
 * names are already the Simplified labels that mainData's filter uses).
 */
internal fun buildSlotDataZhCn(): String = SlotDataZhTw()

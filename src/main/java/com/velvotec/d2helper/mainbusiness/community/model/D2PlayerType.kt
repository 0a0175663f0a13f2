/*
 * Two-case enum that tells a player apart from a pet.
 */
package com.velvotec.d2helper.mainbusiness.community.model

enum class D2PlayerType {
    Player,
    Pet
}

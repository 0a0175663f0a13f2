/*
 * Supplies a JavaScript source text for a skill planner. It stores three kinds of level points,
 * computes a skill's effective level and builds its HTML description from the `desc` table. Manual
 * points live in blvRecords, clamped to [0, 99]. Per-skill item points live in
 * speicialExtralvlRecords, floored at 0, and a global item bonus lives in allExtralNums. reset
 * clears all three, and the stringify/set pairs let a caller save and restore them as JSON.
 */
package com.velvotec.d2helper.mainbusiness.tools.skill

/**
 * Implements () -> String, so the script can be passed wherever a string supplier is expected, and
 * it keeps no state of its own.
 */
internal object CommonScript: () -> String {
    /**
     * lvl sums manual, all-skill and single-skill points only when manual points exceed zero,
     * capped at 99. Manual 5, all 2 and single 1 give 8, but manual 0 with single 3 gives 3
     * because the all-skill bonus is skipped. ln(10, a, b, c) gives a + 7b + 2c, and ln at level 0
     * gives 0.
     */
    override fun invoke(): String =
        """var lang = "zh_TW";
// Return desc of a skill acorrding to skill id.
function display(skill) {
  var l = lvl(skill);
  return (l == 0 ? '<span class="red">' : '')
    + '<span class="green">' + desc[skill][0] + '<br></span>'
    + desc[skill][1] + '<br>'
    + (l > 0 ? cc(['<br>', desc[skill][3]()])
      + '<br>当前技能等级: ' + l + '<br>' + desc[skill][2]() : '')
    + cc(['<br>', desc[skill][4]()])
    + (l == 0 ? '</span>' : '')
}

var max = Math.max
var min = Math.min

// 手动加点，[0, 99]
function addBlv(skill, value) {
  let curblv = blvRecords[skill];
  if (invalid(curblv)) curblv = 0;
  let validValue = max(0, min(curblv + value, 99));
  blvRecords[skill] = validValue;
}

// 物品额外加点， [0, ..]
function setSpeicialExta(skill, value) {
  let validValue = max(0, value);
  speicialExtralvlRecords[skill] = validValue;
}

// 物品所有技能额外加点，[0, ..]
function setAllExtra(value) {
  allExtralNums = max(0, value);
}

/*
* Calculations used in string generation.
*/

function dec(n, d) { var f = Math.pow(10, d); return Math.floor(n * f) / f }

function ln(l, a, b, c, d, e, f) {
  c = c || b;
  d = d || c;
  e = e || d;
  f = f || e;
  return a + (
    l > 28 ? 7 * b + 8 * c + 6 * d + 6 * e + (l - 28) * f :
      l > 22 ? 7 * b + 8 * c + 6 * d + (l - 22) * e :
        l > 16 ? 7 * b + 8 * c + (l - 16) * d :
          l > 8 ? 7 * b + (l - 8) * c :
            l > 0 ? (l - 1) * b :
              -a)
}

function dm(l, a, b) {
  return a + dec((b - a) * dec(110 * l / (l + 6), 0) / 100, 0)
}

function sign(n) {
  return n > 0 ? "+" + n : n
}

function getskill(s) {
  for (var i = 1; i < 4; ++i)
    for (var j = 0; j < tabs[i].length; ++j)
      if (tabs[i][j] == s)
        return [i, j];
  //alert('skill not found ('+s+')');
  return -1;
}

// 玩家手动加的技能等级，不包括物品
function blvl(s) {
  if (invalid(blvRecords[s])) return 0;
  return blvRecords[s];
}

// 物品单加
function slvl(s) {
    if (invalid(speicialExtralvlRecords[s])) return 0;
    return speicialExtralvlRecords[s];
}

// 当前技能等级总和，包括物品加的和玩家手动加的
function lvl(s) {
    let blv = blvRecords[s];
    if (invalid(blv)) blv = 0;
    let t = speicialExtralvlRecords[s];
    if (invalid(t)) t = 0;
    let allLvl = blv > 0 ? blv + allExtralNums + t : t;
    return min(allLvl, 99);
}

// concats strings in array a as long as they are all non-empty and non-zero
function cc(a) {
  for (var i in a)
    if (a[i] == "" || a[i] == "0")
      return "";
  return a.join("");
}

var blvRecords = {}; // key: skillId value: level
var speicialExtralvlRecords = {}; // key: skillId value: level
var allExtralNums = 0;

function reset() {
  blvRecords = {}; // key: skillId value: level
  speicialExtralvlRecords = {}; // key: skillId value: level
  allExtralNums = 0;
}

function blvRecordsString() {
  return JSON.stringify(blvRecords);
}

function setBlvRecord(dic) {
  blvRecords = dic;
}

function sRecordsString() {
  return JSON.stringify(speicialExtralvlRecords);
}

function setSrecord(dic) {
  speicialExtralvlRecords = dic;
}

function getAllExtralNums() {
  return allExtralNums;
}

function setAllExtraNums(num) {
  allExtralNums = num;
}
"""
}

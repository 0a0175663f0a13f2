// Stands in for the per-class skill script the maker's storage serves at d2/skill/war.js (read by
// D2SFData.subData): written for this project from MainScript/CommonScript, not the maker's data. It defines
// `tabs` ([tab names, then the skill ids of each tab], ids and layout from MainUiData) and `desc`
// (skill id -> [name, text, current-level text(), requirement text(), next-level text()]). Names and numbers
// are plain placeholders.
var tabs = [["war 1", "war 2", "war 3"], [320, 321, 322, 323, 324, 325, 326, 327, 328, 329], [310, 311, 312, 313, 314, 315, 316, 317, 318, 319], [300, 301, 302, 303, 304, 305, 306, 307, 308, 309]];
var desc = {};
(function () {
  var all = tabs[1].concat(tabs[2], tabs[3]);
  for (var i = 0; i < all.length; i++) (function (s, n) {
    desc[s] = ["Skill " + s, "war skill " + (n + 1),
      function () { return "Damage: " + ln(lvl(s), 10 + n, 4) },
      function () { return "" },
      function () { return lvl(s) < 99 ? "Next level: " + ln(lvl(s) + 1, 10 + n, 4) : "" }];
  })(all[i], i);
})();

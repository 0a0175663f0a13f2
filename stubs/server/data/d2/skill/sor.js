// Stands in for the per-class skill script the maker's storage serves at d2/skill/sor.js (read by
// D2SFData.subData): written for this project from MainScript/CommonScript, not the maker's data. It defines
// `tabs` ([tab names, then the skill ids of each tab], ids and layout from MainUiData) and `desc`
// (skill id -> [name, text, current-level text(), requirement text(), next-level text()]). Names and numbers
// are plain placeholders.
var tabs = [["sor 1", "sor 2", "sor 3"], [36, 37, 41, 46, 47, 51, 52, 56, 61, 62], [38, 42, 43, 48, 49, 53, 54, 57, 58, 63], [39, 40, 44, 45, 50, 55, 59, 60, 64, 65]];
var desc = {};
(function () {
  var all = tabs[1].concat(tabs[2], tabs[3]);
  for (var i = 0; i < all.length; i++) (function (s, n) {
    desc[s] = ["Skill " + s, "sor skill " + (n + 1),
      function () { return "Damage: " + ln(lvl(s), 10 + n, 4) },
      function () { return "" },
      function () { return lvl(s) < 99 ? "Next level: " + ln(lvl(s) + 1, 10 + n, 4) : "" }];
  })(all[i], i);
})();

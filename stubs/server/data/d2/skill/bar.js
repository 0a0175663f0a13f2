// Stands in for the per-class skill script the maker's storage serves at d2/skill/bar.js (read by
// D2SFData.subData): written for this project from MainScript/CommonScript, not the maker's data. It defines
// `tabs` ([tab names, then the skill ids of each tab], ids and layout from MainUiData) and `desc`
// (skill id -> [name, text, current-level text(), requirement text(), next-level text()]). Names and numbers
// are plain placeholders.
var tabs = [["bar 1", "bar 2", "bar 3"], [126, 132, 133, 139, 140, 143, 144, 147, 151, 152], [130, 131, 137, 138, 142, 146, 149, 150, 154, 155], [127, 128, 129, 134, 135, 136, 141, 145, 148, 153]];
var desc = {};
(function () {
  var all = tabs[1].concat(tabs[2], tabs[3]);
  for (var i = 0; i < all.length; i++) (function (s, n) {
    desc[s] = ["Skill " + s, "bar skill " + (n + 1),
      function () { return "Damage: " + ln(lvl(s), 10 + n, 4) },
      function () { return "" },
      function () { return lvl(s) < 99 ? "Next level: " + ln(lvl(s) + 1, 10 + n, 4) : "" }];
  })(all[i], i);
})();

// Stands in for the per-class skill script the maker's storage serves at d2/skill/pal.js (read by
// D2SFData.subData): written for this project from MainScript/CommonScript, not the maker's data. It defines
// `tabs` ([tab names, then the skill ids of each tab], ids and layout from MainUiData) and `desc`
// (skill id -> [name, text, current-level text(), requirement text(), next-level text()]). Names and numbers
// are plain placeholders.
var tabs = [["pal 1", "pal 2", "pal 3"], [96, 97, 101, 106, 107, 111, 112, 116, 117, 121], [98, 102, 103, 108, 113, 114, 118, 119, 122, 123], [99, 100, 104, 105, 109, 110, 115, 120, 124, 125]];
var desc = {};
(function () {
  var all = tabs[1].concat(tabs[2], tabs[3]);
  for (var i = 0; i < all.length; i++) (function (s, n) {
    desc[s] = ["Skill " + s, "pal skill " + (n + 1),
      function () { return "Damage: " + ln(lvl(s), 10 + n, 4) },
      function () { return "" },
      function () { return lvl(s) < 99 ? "Next level: " + ln(lvl(s) + 1, 10 + n, 4) : "" }];
  })(all[i], i);
})();

// Stands in for the per-class skill script the maker's storage serves at d2/skill/dru.js (read by
// D2SFData.subData): written for this project from MainScript/CommonScript, not the maker's data. It defines
// `tabs` ([tab names, then the skill ids of each tab], ids and layout from MainUiData) and `desc`
// (skill id -> [name, text, current-level text(), requirement text(), next-level text()]). Names and numbers
// are plain placeholders.
var tabs = [["dru 1", "dru 2", "dru 3"], [223, 224, 228, 232, 233, 238, 239, 242, 243, 248], [221, 222, 226, 227, 231, 236, 237, 241, 246, 247], [225, 229, 230, 234, 235, 240, 244, 245, 249, 250]];
var desc = {};
(function () {
  var all = tabs[1].concat(tabs[2], tabs[3]);
  for (var i = 0; i < all.length; i++) (function (s, n) {
    desc[s] = ["Skill " + s, "dru skill " + (n + 1),
      function () { return "Damage: " + ln(lvl(s), 10 + n, 4) },
      function () { return "" },
      function () { return lvl(s) < 99 ? "Next level: " + ln(lvl(s) + 1, 10 + n, 4) : "" }];
  })(all[i], i);
})();

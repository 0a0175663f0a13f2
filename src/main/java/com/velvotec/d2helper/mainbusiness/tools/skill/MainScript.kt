/*
 * Supplies the page-controller JavaScript, which binds a Vue instance to one shared `data` object
 * and reaches its host only through postToNA. Hero switches and loads go through loadHeroData,
 * which posts a loadHero request and queues a completion. That completion runs only when the host
 * later calls loadHeroDone, so the hero's tabs and level stores are reset or restored after the
 * hero data arrives. Edits update the common script's level stores and mirror them into display
 * dictionaries and running totals. Save, share and export serialize both as JSON with URI-encoded
 * inner strings, and loadAllData decodes them in reverse.
 */
package com.velvotec.d2helper.mainbusiness.tools.skill

/**
 * Top-level `data` reads UIData as soon as this script is evaluated, so UIData must already exist;
 * `tabs`, `display`, `lvl`, `reset` and the other level helpers are only looked up later inside
 * handlers. postToNA drops one trailing colon from func and calls the method of that name on `d2`.
 * It passes a string argument only when data is truthy, JSON-stringifying objects first, so a
 * falsy payload such as an empty name or id 0 is sent with no argument.
 */
internal object MainScript: () -> String {
    /**
     * `${'$'}{` yields a literal `${` so the JS template literals in formatTime survive Kotlin's
     * raw-string interpolation; formatNumber pads 7 to "07" and leaves 12. onAddClick refuses the
     * change when any prerequisite has no manual points. Otherwise it adds only the delta addBlv
     * really applied: old 98 plus 5 clamps to 99, so blvTotal rises by 1. onSave reuses the open
     * save's id or takes the current millisecond time, while onSaveOther always takes a new id and
     * clears isRemote. A remote save parks its follow-up in cbDic under saveRemoteBlk, and runCb
     * runs it once and deletes it.
     */
    override fun invoke(): String =
        """
let data = {
    heroes: [{
        slug: 'sor',
        name: "法师"
    },
    {
        slug: 'pal',
        name: "圣骑士"
    },
    {
        slug: 'nec',
        name: "死灵法师"
    },
    {
        slug: 'asn',
        name: "刺客"
    },
    {
        slug: 'ama',
        name: "亚马逊"
    },
    {
        slug: 'bar',
        name: "野蛮人"
    },
    {
        slug: 'dru',
        name: "德鲁伊"
    },
    {
        slug: 'war',
        name: "术士"
    }
    ],
    selectedHeroIndex: 0,
    selectedMajorIndex: 0, // 切换tab置0
    itemAllNums: 0, // 物品全加，切换tab置0
    tabs: [],
    dataUI: UIData,
    skillDetail: "", // 技能display值
    showDetail: false,
    showLocalList: false,
    currentSkillId: 0, // 当前点击的技能
    skillShowLevelDic: {}, // skillId: level
    blvTotal: 0,
    skillSpeicialNumDic: {}, // skillId: level
    specialTotal: 0,
    savedData: {}, // id: "ss", name: "ok" 当前打开的save
    localSaves: [],
    remoteSaves: [],

    enableSetting: true, // 是否显示 保存、另存等 setting按钮
    enableHeroSelect: true, // 是否显示顶部英雄
    enableEditing: true, // 允许编辑
    enableExtraAdd: true, // 是否允许物品加点
    isRemote: false,
    tips: ""
}

function showModal(content) {
    let r = confirm(content);
    return r;
}

function showEditModal(title, content) {
    var text = prompt(title, content)
    return text;
}

var blocks = [];
function loadHeroData(slug, completion) {
    notifyNALoadHero(slug);
    blocks.push(completion);
}

function loadHeroDone() {
    for (let i = 0; i < blocks.length; i ++) {
        blocks[i]();
    }
    blocks = [];
}

function onHeroClick(e) {

    if (!showModal("即将切换至新技能树，若存在未保存的数据，则数据会丢失")) return;

    let index = e.target.id;
    if (index == data.selectedHeroIndex) {
        return;
    }

    let slug = data.heroes[index].slug;
    if (!slug) return;

    loadHeroData(slug, function () {
        onRestClick();
        data.selectedHeroIndex = index;
        data.selectedMajorIndex = 0;
        data.selectedHeroIndex = index;
        data.selectedMajorIndex = 0; // 专精tab置0
        data.itemAllNums = 0; // 所有物品加点置0
        data.tabs = tabs;
        data.savedData = {}
        data.isRemote = false;
        setNavigationTitle('新建技能树');
    })
}

function onTabItemClick(e) {
    let index = e.target.id;
    data.selectedMajorIndex = parseInt(index);
}

function onSkillClick(e) {
    let skillId = parseInt(e.target.id);
    if (isNaN(skillId)) return;
    let info = display(skillId);
    data.showDetail = true;
    data.skillDetail = info;
    data.currentSkillId = skillId;
}

function bindItemAllNumInput(e) {
    let num = parseInt(e.target.value);
    if (isNaN(num)) num = 0;

    setAllExtra(num);
    let newSkillShowLevelDic = {};
    for (let skillId in data.skillShowLevelDic) {
        newSkillShowLevelDic[skillId] = lvl(skillId);
    }
    data.itemAllNums = num;
    data.skillShowLevelDic = newSkillShowLevelDic;
}

function onRestClick(e) {
    if (e) {
        if (!showModal("是否重置")) return;
    }

    reset();

    data.blvTotal = 0;
    data.skillShowLevelDic = {}; // 技能显示的等级
    data.itemAllNums = 0; // 物品全加
    data.skillSpeicialNumDic = {}; // 技能单加
    data.specialTotal = 0; // 单加总数
    data.tips = "";
}

function onNewClick(e) {
    if (!showModal("即将切换至新技能树，若存在未保存的数据，则数据会丢失")) return;
    
    data.savedData = {};
    onRestClick();
    setNavigationTitle("新建技能树");
    data.isRemote = false;
}

function onDetailBackTap(e) {
    data.showDetail = false;
    data.showLocalList = false;
}

function onDetailTap(e) {
    // do nothing
}

function onAddClick(e) {

    let value = parseInt(e);
    let skillId = data.currentSkillId;

    let fronts = UIData[data.heroes[data.selectedHeroIndex].slug][skillId].fronts;
    for (let key in fronts) {
        let frontBlv = blvl(key);
        if (!(parseInt(frontBlv) > 0)) {
            alert("前置技能未解锁")
            return;
        }
    }

    let oldBlv = blvl(skillId) || 0;
    // 手动加点
    addBlv(skillId, value);
    let newBlv = blvl(skillId);
    // 计算实际生效的手动加点
    let newTotal = data.blvTotal += (newBlv - oldBlv);

    let info = display(skillId);
    let level = lvl(skillId);

    data.skillDetail = info;
    data.skillShowLevelDic[skillId] = level;
    data.blvTotal = newTotal;
}

function bindItemSpeicialNumInput(e) {
    let num = parseInt(e.target.value);
    if (isNaN(num)) num = 0;
    let skillId = data.currentSkillId;
    // 旧s lvl
    let oldSlvl = slvl(skillId);
    setSpeicialExta(skillId, num);
    // 新s lvl
    let newSlvl = slvl(skillId);
    // 统计数值
    // input值
    let newTotal = data.specialTotal + (newSlvl - oldSlvl);
    // 技能显示数值更新
    let level = lvl(skillId);
    // 技能info
    let info = display(skillId);

    data.specialTotal = newTotal;
    data.skillSpeicialNumDic[data.currentSkillId] = newSlvl;
    data.skillShowLevelDic[skillId] = level;
    data.skillDetail = info;
}
function loadAllDataStr(newDataStr) {
    let obj = JSON.parse(newDataStr);
    loadAllData(obj);
}
function loadRemoteDataStr(str) {
    let obj = JSON.parse(str);
    loadAllData(obj);
    data.savedData = {
        id: obj.id,
        name: obj.name
    }
}
function loadAllData(newData) {

    if (!newData) newData = {};

    let heroIndex = newData.heroIndex || 0;
    let all = parseInt(newData.all || 0); // 物品全加，切换tab置0
    let lvls = JSON.parse(decodeURIComponent(newData.lvls || "{}")) || {}; // skillId: level
    let bt = parseInt(newData.bt || 0);
    let sps = JSON.parse(decodeURIComponent(newData.sps || "{}")) || {}; // skillId: level
    let st = parseInt(newData.st || 0);

    let ubr = JSON.parse(decodeURIComponent(newData.ubr || "{}")) || {};
    let usr = JSON.parse(decodeURIComponent(newData.usr || "{}")) || {};
    let uan = parseInt(newData.uan || 0);

    let tips = newData.tips || "";

    // 加载Hero数据
    let slug = data.heroes[heroIndex].slug;

    loadHeroData(slug, function () {
        reset();
        setBlvRecord(ubr);
        setSrecord(usr);
        setAllExtraNums(uan);

        data.selectedHeroIndex = heroIndex;
        data.itemAllNums = all;
        data.blvTotal = bt;
        data.skillShowLevelDic = lvls;
        data.skillSpeicialNumDic = sps;
        data.specialTotal = st;
        data.tabs = tabs;

        data.tips = tips;
            
        if (newData.id) {
            data.savedData = {id: newData.id};
            if (newData.name) data.savedData.name = newData.name;
        }

        let navigationTitle = newData.name || "新建技能树";
        setNavigationTitle(navigationTitle);
    })
}

const formatTime = date => {
    const year = date.getFullYear()
    const month = date.getMonth() + 1
    const day = date.getDate()
    const hour = date.getHours()
    const minute = date.getMinutes()
    const second = date.getSeconds()

    return `${'$'}{[year, month, day].map(formatNumber).join('/')} ${'$'}{[hour, minute, second].map(formatNumber).join(':')}`
}

const formatNumber = n => {
    n = n.toString()
    return n[1] ? n : `0${'$'}{n}`
}

var cbDic = {};
function saveCurrentData(id, name) {
    let heroIndex = data.selectedHeroIndex || 0;
    let all = data.itemAllNums || 0; // 物品全加，切换tab置0
    let lvls = encodeURIComponent(JSON.stringify(data.skillShowLevelDic)); // skillId: level
    let bt = data.blvTotal;
    let sps = encodeURIComponent(JSON.stringify(data.skillSpeicialNumDic)); // skillId: level
    let st = data.specialTotal;

    let ubr = encodeURIComponent(blvRecordsString());
    let usr = encodeURIComponent(sRecordsString());
    let uan = getAllExtralNums();

    let saveData = {
        id: id,
        name: name,

        heroIndex: heroIndex,
        all: all,
        lvls: lvls,
        bt: bt,
        sps: sps,
        st: st,

        ubr: ubr,
        usr: usr,
        uan: uan,
        tips: data.tips || "",
        createTime: formatTime(new Date())
    }

    if (data.isRemote) {
        let block = function() {
            data.savedData = {
                id: id,
                name: name
            }
            setNavigationTitle(name);
        }
        cbDic.saveRemoteBlk = block;
        saveToNA(id, JSON.stringify(saveData), true, 'saveRemoteBlk');
    } else {
        data.savedData = {
            id: id,
            name: name
        }
        saveToNA(id, JSON.stringify(saveData), false);
        // save
        setNavigationTitle(name);
    }
}

function setDidUpload(id) {
    if (id == data.savedData.id) {
        data.isRemote = true;
    }
}

function runCb(cbName) {
    if (cbDic[cbName]) {
        cbDic[cbName]();
        delete cbDic[cbName];
    }
}

function onSave() {
    let newName;
    if (data.savedData.name) {
        newName = data.savedData.name;
    } else {
        newName = "新建" + data.heroes[data.selectedHeroIndex].name;
    }

    let name = showEditModal("保存", newName);
    if (name == null) {
        return;
    }
    if (name == "") {
        name = newName;
    }
    // 如果已经打开了，则用原始id，否则新建id
    let id = data.savedData.id || (new Date().getTime() + "");
    saveCurrentData(id, name);
}

function onSaveOther() {
    let newName;
    if (data.savedData.name) {
        newName = data.savedData.name;
    } else {
        newName = "新建" + data.heroes[data.selectedHeroIndex].name + formatTime(new Date());
    }

    let name = showEditModal("另存为...", newName);
    if (name == null) {
        return;
    }
    if (name == "") {
        name = newName;
    }

    // 另存新建id
    let id = new Date().getTime() + "";
    // save other set to local
    data.isRemote = false;

    saveCurrentData(id, name);
}

function onLocalList() {
    data.showLocalList = true;
    notifyNALoadLocal();
}

function onRemoteSavedClick(e) {
    let tmp = e.target.id;
    if (tmp == "delete") {
        // delete
        if (!showModal("确定删除云端保存的数据吗？")) return;

        let index = parseInt(e.currentTarget.id);
        let openData = data.remoteSaves[index];
        let id = openData.id;

        deleteRemoteToNA(id);
    } else { // open
        if (!showModal("即将打开新数据，若存在未保存的数据，则数据会丢失")) return;

        let index = parseInt(e.currentTarget.id);

        let openData = data.remoteSaves[index];
        let id = openData.id;

        openRemoteToNA(id);
    }
}

function onSavedClick(e) {
    let tmp = e.target.id;
    if (tmp == "delete") {
        // delete
        if (!showModal("确定删除本地保存的数据吗？")) return;
        
        let index = parseInt(e.currentTarget.id);
        let openData = data.localSaves[index];
        let id = openData.id;
        
        deleteToNA(id);
    } else if (tmp =="upload") {
        let index = parseInt(e.currentTarget.id);
        let openData = data.localSaves[index];
        let id = openData.id;
        uploadToNA(id);
    } else { // open
        if (!showModal("即将打开新数据，若存在未保存的数据，则数据会丢失")) return;

        let index = parseInt(e.currentTarget.id);
        
        let openData = data.localSaves[index];
        let id = openData.id;
        
        loadAllData(openData);

        data.showLocalList = false;
        data.savedData = {
            id: id,
            name: openData.name
        }
        data.isRemote = false;
        setNavigationTitle(openData.name);
    }
}

function onTipEditClick(e) {
    let res = showEditModal("编辑备注", data.tips);
    if (res == null) {
        return;
    }
    data.tips = res;
}

function onShare() {
    let heroIndex = data.selectedHeroIndex || 0;
    let all = data.itemAllNums || 0; // 物品全加，切换tab置0
    let lvls = encodeURIComponent(JSON.stringify(data.skillShowLevelDic)); // skillId: level
    let bt = data.blvTotal;
    let sps = encodeURIComponent(JSON.stringify(data.skillSpeicialNumDic)); // skillId: level
    let st = data.specialTotal;

    let ubr = encodeURIComponent(blvRecordsString());
    let usr = encodeURIComponent(sRecordsString());
    let uan = getAllExtralNums();

    let newName;
    if (data.savedData.name) {
        newName = data.savedData.name;
    } else {
        newName = "新建" + data.heroes[data.selectedHeroIndex].name;
    }

    let shareData = {
        name: newName,

        heroIndex: heroIndex,
        all: all,
        lvls: lvls,
        bt: bt,
        sps: sps,
        st: st,

        ubr: ubr,
        usr: usr,
        uan: uan,
        d2helper: 'ok'
    }
    
    notifyNAShare(JSON.stringify(shareData));
}

function getShowingSkillEncodedStr() {
    let heroIndex = data.selectedHeroIndex || 0;
    let all = data.itemAllNums || 0; // 物品全加，切换tab置0
    let lvls = encodeURIComponent(JSON.stringify(data.skillShowLevelDic)); // skillId: level
    let bt = data.blvTotal;
    let sps = encodeURIComponent(JSON.stringify(data.skillSpeicialNumDic)); // skillId: level
    let st = data.specialTotal;

    let ubr = encodeURIComponent(blvRecordsString());
    let usr = encodeURIComponent(sRecordsString());
    let uan = getAllExtralNums();


    let shareData = {
        heroIndex: heroIndex,
        all: all,
        lvls: lvls,
        bt: bt,
        sps: sps,
        st: st,

        ubr: ubr,
        usr: usr,
        uan: uan,
        tips: data.tips
    }
    
    return encodeURIComponent(JSON.stringify(shareData));
}


let app;

// optionsStr is a encoded string that stringified by a json
function onLoad(optionsStr) {

    app = new Vue({
        el: '#app',
        data: {
            data: data
        },
        methods: {
            onHeroClick: onHeroClick,
            onTabItemClick: onTabItemClick,
            onSkillClick: onSkillClick,
            bindItemAllNumInput: bindItemAllNumInput,
            onRestClick: onRestClick,
            onDetailBackTap: onDetailBackTap,
            onDetailTap: onDetailTap,
            onAddClick: onAddClick,
            bindItemSpeicialNumInput: bindItemSpeicialNumInput,
            onSave: onSave,
            onSaveOther: onSaveOther,
            onLocalList: onLocalList,
            onSavedClick: onSavedClick,
            onRemoteSavedClick: onRemoteSavedClick,
            onShare: onShare,
            onNewClick: onNewClick,
            onTipEditClick: onTipEditClick
        }
    });

    let options;
    try {
        options = JSON.parse(decodeURIComponent(optionsStr));
    } catch (e) {
        options = {};
    }
    
    loadAllData(options);
}


// NA functions

function setNavigationTitle(name) {
    postToNA({
        func: "setNavigationTitle:",
        data: name
    });
}

function saveToNA(id, dataStr, isRemote, blkName) {
    postToNA({
        func: "saveToLocal:",
        data: {
            id: id,
            dataStr: dataStr,
            isRemote: isRemote,
            cb: blkName || null
        }
    });
}

// NA Call
function setLocalSaves(objStr) {
    let obj = JSON.parse(objStr);
    data.localSaves = obj;
}

function setRemoteSaves(objStr) {
    let obj = JSON.parse(objStr);
    data.remoteSaves = obj;
}

function notifyNALoadLocal() {
    postToNA({
        func: "loadLocal"
    });
}

function uploadToNA(id) {
    postToNA({
        func: "uploadLocal:",
        data: id
    });
}

function deleteToNA(id) {
    postToNA({
        func: "deleteLocal:",
        data: id
    });
}

function deleteRemoteToNA(id) {
    postToNA({
        func: "deleteRemote:",
        data: id
    });
}

function openRemoteToNA(id) {
    postToNA({
        func: "openRemote:",
        data: id
    });
}

function notifyNAShare(objStr) {
    postToNA({
        func: "share:",
        data: objStr
    });
}

function notifyNALoadHero(slug) {
    postToNA({
        func: "loadHero:",
        data: slug
    });
}

function postToNA(data) {
    let func = data.func[data.func.length - 1] == ':' ? data.func.substring(0, data.func.length - 1) : data.func;
    if (data.data) {
        let str = typeof(data.data)=='string' ? data.data : JSON.stringify(data.data);
        d2[func](str);
    } else {
        d2[func]();
    }
}

function invalid(a) {
    return typeof(a) == 'undefined' || a == null;
}
        """
}

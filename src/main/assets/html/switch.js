// Variant selectors of the hour's page (HoursBlock.selectBlock*); a choice is reported to the app
// through javaSelector.onSelect(key, value), value being the 1-based number of the variant.

function init() {
}

// shows or hides the list of options of a styled selector
function makedisplayed(id) {
    var e = document.getElementById(id);
    e.style.display = (e.style.display == 'none') ? 'block' : 'none';
}

// shows element prefix + n, hides the other of count, and reports the choice when key is given
function switchContentSz(prefix, n, count, key) {
    for (var i = 1; i <= count; i++) {
        var e = document.getElementById(prefix + i);
        if (e) e.style.display = (i == n) ? '' : 'none';
    }
    if (key !== undefined && window.javaSelector) javaSelector.onSelect(key, String(n));
}

// native <select>: shows the chosen variant
function switchContent(selectId, prefix, key) {
    var select = document.getElementById(selectId);
    switchContentSz(prefix, select.value, select.options.length, key);
}

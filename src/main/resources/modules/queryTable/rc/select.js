// Fills the type drop-down of the type spec field editor when its module changes.
var select = {
  clearSelect: function(id) {
    var s = document.getElementById(id);
    while (s.options.length > 0) s.remove(0);
  },
  addToSelect: function(id, value, label) {
    var s = document.getElementById(id);
    var o = document.createElement("option");
    o.value = value;
    o.text = label;
    s.add(o);
  }
};

// The functions that the app evaluates on the page; each hands what it got to the app's log.
function report(name, args) {
    _box.log(name + " " + JSON.stringify(Array.prototype.slice.call(args)));
}

function save_error(kind, id) { report("save_error", arguments); }
function load_all_result(kind, objects) { report("load_all_result", arguments); }
function multiple_objects_loaded(kinds, ticket) { report("multiple_objects_loaded", arguments); }
function image_captured(guid, image) { report("image_captured", arguments); }
function resource_received(name) { report("resource_received", arguments); }
function resource_download_error(name) { report("resource_download_error", arguments); }
function resource_sent(name) { report("resource_sent", arguments); }
function resource_send_error(name) { report("resource_send_error", arguments); }
function delete_resource_error(name) { report("delete_resource_error", arguments); }
function store_hardware_id(uuid) { report("store_hardware_id", arguments); }
function keyboard_shown(height) { report("keyboard_shown", arguments); }
function keyboard_hidden() { report("keyboard_hidden", arguments); }
function push_notification_received(data) { report("push_notification_received", arguments); }

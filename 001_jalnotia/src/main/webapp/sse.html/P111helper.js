// Tools of the order page P111: the message and Prinetti tool boxes, and the message template
// actions on the order (MessageTemplateHtmlView, DefaultCustomerEmailEditor), each in a window.

// Shows the hidden tool box with the id, or hides it again.
function toggle(id) {
  var box = document.getElementById(id);
  box.style.visibility = (box.style.visibility == "visible") ? "hidden" : "visible";
}

function messageTemplateAction(action, order, template, token) {
  openSimpleWindow("message_" + action, "MessageTemplateHtmlView?action=" + action + "&order=" + order
    + "&template=" + template + "&workspace_admin_token=" + token, 700, 600);
}

function printText(order, template, token) {
  messageTemplateAction("printtext", order, template, token);
}

function printHtml(order, template, token) {
  messageTemplateAction("printhtml", order, template, token);
}

function sendMail(order, template, token) {
  messageTemplateAction("sendmail", order, template, token);
}

// Opens the editor of a mail to the customer of the order, starting from the template (action 2 chooses it).
function openEditWindow(order, template) {
  openSimpleWindow("customer_email", "DefaultCustomerEmailEditor?order=" + order + "&id=" + template + "&action=2", 760, 650);
}

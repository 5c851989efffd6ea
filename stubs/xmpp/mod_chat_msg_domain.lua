-- The app's message domain (chat-msg.example): a message to user@chat-msg.example goes on to
-- the same user on the login host, where the app is signed in.
local jid = require "util.jid";
local login_host = module:get_option_string("login_host");

local function forward(event)
	local stanza = event.stanza;
	local node, _, resource = jid.split(stanza.attr.to);
	stanza.attr.to = jid.join(node, login_host, resource);
	module:send(stanza);
	return true;
end

module:hook("message/bare", forward);
module:hook("message/full", forward);

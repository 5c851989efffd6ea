-- Prosody (Debian's prosody package) as the app's XMPP server (page/chat/backend/ChattingConnectionService):
-- direct TLS on chat-server.example:5223 (stubs/hosts), accounts "<email with # for @>" with the
-- password that the API stand-in's login hands out, stored as internal_plain files that the API
-- stand-in writes at sign-up (Accounts.xmppAccount). The app sends to
-- <user>@chat-msg.example (page/chat/room/ChatRoomActivity): that domain hands each message on to
-- the same user here (mod_chat_msg_domain). Run from the repo root (or set FRNZ_ROOT):
--   prosody -F --config stubs/xmpp/prosody.cfg.lua   (stubs/start.sh makes the PEM files first)
local root = ENV_FRNZ_ROOT or require "lfs".currentdir();
local run = root .. "/target/xmpp";

run_as_root = true
data_path = run .. "/data"
plugin_paths = { root .. "/stubs/xmpp" }
log = { info = "*console" }
modules_enabled = { "roster", "saslauth", "disco", "ping", "offline" }
modules_disabled = { "s2s", "s2s_auth_certs" }
authentication = "internal_plain"
storage = "internal"
c2s_ports = {}
c2s_direct_tls_ports = { 5223 }
c2s_direct_tls_interfaces = { os.getenv("XMPP_ADDR") } -- chat-server.example in stubs/hosts (stubs/start.sh)
ssl = { certificate = run .. "/server.crt", key = run .. "/server.key" }
certificates = run

VirtualHost "chat-server.example"

Component "chat-msg.example" "chat_msg_domain"
	login_host = "chat-server.example"

// Stands in for a public Nostr relay in tests: @nostr-relay/core over ws on 127.0.0.1 (NIP-42 on),
// events kept in memory. Prints the port it listens on (argument 1, else one the system picks).
const { WebSocketServer } = require('ws');
const { NostrRelay } = require('@nostr-relay/core');
const { EventRepository, EventUtils, LogLevel } = require('@nostr-relay/common');

class MemoryRepository extends EventRepository {
  events = new Map();
  isSearchSupported() { return false; }
  upsert(e) { const isDuplicate = this.events.has(e.id); this.events.set(e.id, e); return { isDuplicate }; }
  find(f) { return [...this.events.values()].filter(e => EventUtils.isMatchingFilter(e, f)).slice(0, f.limit ?? 500); }
}

const relay = new NostrRelay(new MemoryRepository(), { hostname: '127.0.0.1', logLevel: LogLevel.ERROR });
const wss = new WebSocketServer({ host: '127.0.0.1', port: Number(process.argv[2] || 0) });
wss.on('listening', () => console.log(wss.address().port));
wss.on('connection', ws => {
  relay.handleConnection(ws);
  ws.on('message', data => { try { relay.handleMessage(ws, JSON.parse(data)); } catch {} });
  ws.on('close', () => relay.handleDisconnect(ws));
});

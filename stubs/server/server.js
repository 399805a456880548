// Stand-in for the app's backend (not available here): serves files for download, stores uploads
// (raw body or multipart/form-data) and speaks socket.io (`timestamp` replies, pushed `update`s).
// Settings: PORT (or first argument, default 3000), FILES_DIR, UPLOADS_DIR. Listens on 127.0.0.1.
const http = require('http');
const fs = require('fs');
const path = require('path');
const busboy = require('busboy');
const { Server } = require('socket.io');

const port = Number(process.env.PORT || process.argv[2] || 3000);
const filesDir = path.resolve(process.env.FILES_DIR || path.join(__dirname, 'files'));
const uploadsDir = path.resolve(process.env.UPLOADS_DIR || path.join(__dirname, 'uploads'));
fs.mkdirSync(filesDir, { recursive: true });
fs.mkdirSync(uploadsDir, { recursive: true });

function reply(res, code, body) {
  const text = JSON.stringify(body);
  res.writeHead(code, { 'Content-Type': 'application/json', 'Content-Length': Buffer.byteLength(text) });
  res.end(text);
}

// A file name under dir that cannot climb out of it.
function under(dir, name) {
  return path.join(dir, path.normalize('/' + name));
}

function storeName(name) {
  return Date.now() + '-' + (path.basename(name || '') || 'upload');
}

function download(req, res, p) {
  const file = under(filesDir, p);
  fs.stat(file, (err, st) => {
    if (err || !st.isFile()) return reply(res, 404, { error: 'not found', path: p });
    const type = file.toLowerCase().endsWith('.pdf') ? 'application/pdf' : 'application/octet-stream';
    res.writeHead(200, { 'Content-Type': type, 'Content-Length': st.size });
    if (req.method === 'HEAD') return res.end();
    fs.createReadStream(file).pipe(res);
  });
}

function pushUpdate(req, res) {
  const chunks = [];
  req.on('data', (c) => chunks.push(c));
  req.on('end', () => {
    let obj;
    try { obj = JSON.parse(Buffer.concat(chunks).toString('utf8')); } catch (e) { obj = null; }
    if (!obj || typeof obj !== 'object' || Array.isArray(obj)) return reply(res, 400, { error: 'JSON object expected' });
    for (const nsp of namespaces) nsp.emit('update', [obj]);
    reply(res, 200, { sent: 'update', clients: io.engine.clientsCount });
  });
}

function uploadRaw(req, res, p) {
  const name = storeName(p);
  const out = fs.createWriteStream(path.join(uploadsDir, name));
  let size = 0;
  req.on('data', (c) => { size += c.length; });
  req.pipe(out);
  out.on('finish', () => reply(res, 200, { stored: name, size, method: req.method }));
  out.on('error', (e) => reply(res, 500, { error: e.message }));
}

function uploadMultipart(req, res) {
  const parameters = {};
  const files = [];
  const writes = [];
  let bb;
  try { bb = busboy({ headers: req.headers }); } catch (e) { return reply(res, 400, { error: e.message }); }
  bb.on('field', (name, value) => { parameters[name] = value; });
  bb.on('file', (field, stream, info) => {
    const entry = { field, filename: info.filename, stored: storeName(info.filename), size: 0 };
    files.push(entry);
    stream.on('data', (c) => { entry.size += c.length; });
    const out = fs.createWriteStream(path.join(uploadsDir, entry.stored));
    writes.push(new Promise((ok, fail) => { out.on('finish', ok); out.on('error', fail); }));
    stream.pipe(out);
  });
  bb.on('error', (e) => reply(res, 400, { error: e.message }));
  bb.on('close', () => Promise.all(writes).then(
    () => reply(res, 200, { files, parameters }),
    (e) => reply(res, 500, { error: e.message })));
  req.pipe(bb);
}

const server = http.createServer((req, res) => {
  let p;
  try { p = decodeURIComponent(new URL(req.url, 'http://x').pathname); } catch (e) { return reply(res, 400, { error: 'bad path' }); }
  if (req.method === 'GET' || req.method === 'HEAD') return download(req, res, p);
  if (req.method === 'POST' && p === '/update') return pushUpdate(req, res);
  if (req.method !== 'POST' && req.method !== 'PUT') return reply(res, 405, { error: 'method not allowed' });
  if (/^multipart\/form-data/i.test(req.headers['content-type'] || '')) return uploadMultipart(req, res);
  uploadRaw(req, res, p);
});

// The app's socket URL path is its namespace: the main one and any other are served alike.
const io = new Server(server);
const namespaces = [io.of('/'), io.of(/^\/.+/)];
for (const nsp of namespaces) {
  nsp.on('connection', (socket) => {
    socket.on('timestamp', () => socket.emit('timestamp', { timestamp: new Date().toISOString() }));
  });
}

server.listen(port, '127.0.0.1', () => {
  console.log(`stub server on http://127.0.0.1:${server.address().port} files=${filesDir} uploads=${uploadsDir}`);
});

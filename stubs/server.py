# The stand-in of the app's backend server, for the tests and the start command.
# Python 3 standard library only. It answers the app's form and multipart POSTs on
# /apprelease3/<name>/ and /release3/<name>/ (any host), from a SQLite database made fresh at each
# start from the schema below plus stubs/seed.sql, and serves stored files on GET.
#   python3 stubs/server.py DIR         make DIR, certificate, DIR/truststore.p12, DIR/stub.db; serve
#   python3 stubs/server.py --wait DIR  wait (60 s) until the trust store exists and both ports listen
# The OTP "SMS" is a line "<mobile> <otp>" appended to DIR/sms.log.
import json, os, random, re, socket, sqlite3, ssl, struct, subprocess, sys, threading, time, zlib
import mimetypes, urllib.parse
from datetime import date, datetime, timedelta
from http.server import BaseHTTPRequestHandler, ThreadingHTTPServer

HERE = os.path.dirname(os.path.abspath(__file__))
HTTP_PORT = int(os.environ.get('STUB_HTTP_PORT', 80))
HTTPS_PORT = int(os.environ.get('STUB_HTTPS_PORT', 443))
DIR = None
LOCK = threading.Lock()

SCHEMA = """
CREATE TABLE settings(key TEXT PRIMARY KEY, value TEXT NOT NULL);
-- districts (parent 0, type 0), tehsils (type 1), grams (type 2)
CREATE TABLE city(id INTEGER PRIMARY KEY, city TEXT NOT NULL, pincode TEXT NOT NULL, parent INTEGER NOT NULL, type TEXT NOT NULL);
CREATE TABLE mandi(id INTEGER PRIMARY KEY, mandi TEXT NOT NULL, city INTEGER NOT NULL, tehsil INTEGER NOT NULL,
  image TEXT NOT NULL DEFAULT '', mandi_type TEXT NOT NULL DEFAULT '0',
  mandi_status TEXT NOT NULL DEFAULT '0', close_message TEXT NOT NULL DEFAULT '');
CREATE TABLE fasal(id INTEGER PRIMARY KEY, fasal TEXT NOT NULL, base_price INTEGER NOT NULL);
CREATE TABLE mandi_bhav(id INTEGER PRIMARY KEY, mandi_id INTEGER NOT NULL, fasal_id INTEGER NOT NULL,
  bhav_date TEXT NOT NULL, min_price INTEGER NOT NULL, max_price INTEGER NOT NULL, high_low TEXT NOT NULL DEFAULT '');
-- status '1' active, '0' blocked, '-1' deleted; verified 1 after the first OTP check
CREATE TABLE users(id INTEGER PRIMARY KEY, mobile TEXT NOT NULL UNIQUE, name TEXT NOT NULL DEFAULT '',
  photo TEXT NOT NULL DEFAULT '', about TEXT NOT NULL DEFAULT '', city INTEGER NOT NULL DEFAULT 0,
  tehsil INTEGER NOT NULL DEFAULT 0, gram INTEGER NOT NULL DEFAULT 0, pincode TEXT NOT NULL DEFAULT '0',
  own_referal TEXT NOT NULL UNIQUE, used_referal TEXT NOT NULL DEFAULT '', tokenid TEXT NOT NULL DEFAULT '',
  is_notification TEXT NOT NULL DEFAULT '0', status TEXT NOT NULL DEFAULT '1', verified INTEGER NOT NULL DEFAULT 0,
  created TEXT NOT NULL DEFAULT (datetime('now','localtime')));
CREATE TABLE otp(mobile TEXT PRIMARY KEY, otp TEXT NOT NULL, created TEXT NOT NULL DEFAULT (datetime('now','localtime')));
-- points ledger (100 points = 1 rupee): status '0' withdrawal, '1' news read, '2' other credit, '3' referral
CREATE TABLE wallet(id INTEGER PRIMARY KEY, user_id INTEGER NOT NULL, amount INTEGER NOT NULL, reason TEXT NOT NULL,
  status TEXT NOT NULL, register_mobile TEXT, mobile_no TEXT, payment_type TEXT,
  created TEXT NOT NULL DEFAULT (datetime('now','localtime')));
CREATE TABLE post_reads(user_id INTEGER NOT NULL, post_id INTEGER NOT NULL,
  created TEXT NOT NULL DEFAULT (datetime('now','localtime')), PRIMARY KEY(user_id, post_id));
CREATE TABLE news_category(id INTEGER PRIMARY KEY, type TEXT NOT NULL, image TEXT NOT NULL DEFAULT '', sort INTEGER NOT NULL);
-- post_city is the gram id (0 for district-wide news), city_id the district id (0 for general news)
CREATE TABLE posts(id INTEGER PRIMARY KEY, post_type INTEGER NOT NULL, city_id INTEGER NOT NULL DEFAULT 0,
  tehsil_id INTEGER NOT NULL DEFAULT 0, post_city INTEGER NOT NULL DEFAULT 0, post_title TEXT NOT NULL,
  post_description TEXT NOT NULL DEFAULT '', post_image TEXT NOT NULL DEFAULT '', iframe TEXT NOT NULL DEFAULT '',
  num_views INTEGER NOT NULL DEFAULT 0, patrakar_name TEXT, patrakar_image TEXT NOT NULL DEFAULT '',
  patrakar_desc TEXT NOT NULL DEFAULT '', user_id INTEGER NOT NULL DEFAULT 0,
  publish_date TEXT NOT NULL DEFAULT (datetime('now','localtime')));
CREATE TABLE product_category(id INTEGER PRIMARY KEY, category TEXT NOT NULL, image TEXT NOT NULL DEFAULT '',
  parent INTEGER NOT NULL DEFAULT 0, product_direction TEXT NOT NULL DEFAULT '', sort INTEGER NOT NULL DEFAULT 0);
CREATE TABLE service_category(id INTEGER PRIMARY KEY, category TEXT NOT NULL, image TEXT NOT NULL DEFAULT '',
  parent INTEGER NOT NULL DEFAULT 0, sort INTEGER NOT NULL DEFAULT 0);
-- category is the path "cat" or "cat,sub"; the location is the owner's address
CREATE TABLE products(id INTEGER PRIMARY KEY, user_id INTEGER NOT NULL, product_name TEXT NOT NULL,
  product_price TEXT NOT NULL DEFAULT '', product_description TEXT NOT NULL DEFAULT '', category TEXT NOT NULL DEFAULT '',
  whatsapp_no TEXT NOT NULL DEFAULT '', num_views INTEGER NOT NULL DEFAULT 0, isApprove TEXT NOT NULL DEFAULT '0',
  isSold TEXT NOT NULL DEFAULT '0', isEnabled TEXT NOT NULL DEFAULT '1',
  created TEXT NOT NULL DEFAULT (datetime('now','localtime')));
CREATE TABLE services(id INTEGER PRIMARY KEY, user_id INTEGER NOT NULL, shop_name TEXT NOT NULL,
  about TEXT NOT NULL DEFAULT '', whatsapp_no TEXT NOT NULL DEFAULT '', category TEXT NOT NULL DEFAULT '',
  num_views INTEGER NOT NULL DEFAULT 0, shopAprove TEXT NOT NULL DEFAULT '0', shopOpen TEXT NOT NULL DEFAULT '1',
  created TEXT NOT NULL DEFAULT (datetime('now','localtime')));
-- photos of products and services, slot 1..3 as uploaded (photo1..photo3)
CREATE TABLE gallery(id INTEGER PRIMARY KEY, item_type TEXT NOT NULL, item_id INTEGER NOT NULL,
  slot INTEGER NOT NULL DEFAULT 1, image TEXT NOT NULL);
CREATE TABLE reports(id INTEGER PRIMARY KEY, user_id TEXT, item_id TEXT, type TEXT, message TEXT,
  selected_option TEXT, created TEXT NOT NULL DEFAULT (datetime('now','localtime')));
CREATE TABLE contact_messages(id INTEGER PRIMARY KEY, name TEXT, mobile TEXT, message TEXT, type TEXT,
  created TEXT NOT NULL DEFAULT (datetime('now','localtime')));
-- menu '1' product, '2' service; category_id '0' means the single item menu_id
CREATE TABLE sliders(id INTEGER PRIMARY KEY, image TEXT NOT NULL, link TEXT NOT NULL DEFAULT '', menu TEXT NOT NULL DEFAULT '0',
  category_id TEXT NOT NULL DEFAULT '0', menu_id TEXT NOT NULL DEFAULT '0', sort INTEGER NOT NULL DEFAULT 0);
-- type '0' mandi transport, '1' rental; brand is a CSV
CREATE TABLE vehicle_type(id INTEGER PRIMARY KEY, name TEXT NOT NULL, image TEXT NOT NULL DEFAULT '',
  brand TEXT NOT NULL DEFAULT '', type TEXT NOT NULL);
CREATE TABLE vehicles(id INTEGER PRIMARY KEY, user_id INTEGER NOT NULL, type TEXT NOT NULL, vehicle_type INTEGER NOT NULL,
  owner_name TEXT NOT NULL DEFAULT '', vehicle_no TEXT NOT NULL DEFAULT '', rc_photo TEXT NOT NULL DEFAULT '',
  vehicle_brand TEXT NOT NULL DEFAULT '', num_seat TEXT NOT NULL DEFAULT '0', rate TEXT NOT NULL DEFAULT '',
  isEnabled TEXT NOT NULL DEFAULT '1', isApproved TEXT NOT NULL DEFAULT '0',
  created TEXT NOT NULL DEFAULT (datetime('now','localtime')));
-- one journey per vehicle: mandi vehicles go from a gram to a mandi; rental ones are based at a gram
CREATE TABLE journeys(id INTEGER PRIMARY KEY, vehicle_id INTEGER NOT NULL, from_city INTEGER NOT NULL DEFAULT 0,
  from_tehsil INTEGER NOT NULL DEFAULT 0, from_gram INTEGER NOT NULL DEFAULT 0, to_mandi INTEGER NOT NULL DEFAULT 0,
  startdate TEXT NOT NULL DEFAULT '', journey_type TEXT NOT NULL DEFAULT '0');
CREATE TABLE vehicle_contacts(id INTEGER PRIMARY KEY, vehicle_id TEXT, profile_id TEXT, call_count INTEGER,
  whatsapp_count INTEGER, created TEXT NOT NULL DEFAULT (datetime('now','localtime')));
-- type '0' link, '1' wallet, '2' news post, '3' mandi vehicles, '4' rental vehicles, '5' my services, '6' my products
CREATE TABLE notifications(id INTEGER PRIMARY KEY, user_id INTEGER NOT NULL, type TEXT NOT NULL, title TEXT NOT NULL DEFAULT '',
  message TEXT NOT NULL DEFAULT '', image TEXT NOT NULL DEFAULT '', link TEXT NOT NULL DEFAULT '',
  post_id INTEGER NOT NULL DEFAULT 0, is_read INTEGER NOT NULL DEFAULT 0,
  created TEXT NOT NULL DEFAULT (datetime('now','localtime')));
CREATE TABLE doubts(id INTEGER PRIMARY KEY, mobile TEXT NOT NULL, title TEXT NOT NULL DEFAULT '', message TEXT NOT NULL DEFAULT '',
  photo TEXT NOT NULL DEFAULT '', created TEXT NOT NULL DEFAULT (datetime('now','localtime')));
-- the messages after a doubt itself: sender_type '0' user, '1' team
CREATE TABLE doubt_chat(id INTEGER PRIMARY KEY, doubt_id INTEGER NOT NULL, sender_type TEXT NOT NULL,
  message TEXT NOT NULL DEFAULT '', image TEXT NOT NULL DEFAULT '', is_read INTEGER NOT NULL DEFAULT 0,
  created TEXT NOT NULL DEFAULT (datetime('now','localtime')));
"""

# ---------------------------------------------------------------- helpers

def q(db, sql, *a): return db.execute(sql, a).fetchall()
def q1(db, sql, *a): return db.execute(sql, a).fetchone()
def S(v): return '' if v is None else str(v)
def ok(v='1'): return {'result': v}
def now(): return datetime.now().strftime('%Y-%m-%d %H:%M:%S')
def dmy(ts): return datetime.strptime(ts[:10], '%Y-%m-%d').strftime('%d-%m-%Y') if ts else ''
def dmyhm(ts): return datetime.strptime(ts, '%Y-%m-%d %H:%M:%S').strftime('%d-%m-%Y %I:%M %p') if ts else ''
def ids_of(csv): return sorted({int(x) for x in (csv or '').split(',') if x.strip().isdigit()})
def ids_of_path(path): return [int(x) for x in (path or '').split(',') if x.strip().isdigit()]   # "cat,sub"
def marks(n): return ','.join('?' * n)  # placeholders only; values always go as parameters
def setting(db, key): r = q1(db, "SELECT value FROM settings WHERE key=?", key); return r[0] if r else ''
def to_int(v, d=0):
    try: return int(v)
    except (TypeError, ValueError): return d

U_RE = re.compile(r'\\u([0-9a-fA-F]{4})')
def untext(s):
    """Reverse the app's TextEncoder: \\uXXXX UTF-16 code units (surrogate pairs joined)."""
    if '\\u' not in s: return s
    s = U_RE.sub(lambda m: chr(int(m.group(1), 16)), s)
    return s.encode('utf-16', 'surrogatepass').decode('utf-16', 'replace')

def save_upload(f):
    """Store an uploaded file under DIR/uploads and return its relative path."""
    if not f or not f[1]: return ''
    name = re.sub(r'[^A-Za-z0-9._-]', '_', os.path.basename(f[0] or '')) or f'{int(time.time()*1000)}.jpeg'
    base, n = name, 1
    while os.path.exists(os.path.join(DIR, 'uploads', name)):
        name, n = f'{n}_{base}', n + 1
    with open(os.path.join(DIR, 'uploads', name), 'wb') as out: out.write(f[1])
    return 'uploads/' + name

def paged(sql, args, p, idcol, order, use_availid=True):
    """Up to 10 rows: excluding the availid ids when given, else from offset."""
    ids = ids_of(p.get('availid')) if use_availid else []
    if ids: return sql + f" AND {idcol} NOT IN ({marks(len(ids))}) {order} LIMIT 10", args + ids
    return sql + f" {order} LIMIT 10 OFFSET ?", args + [max(0, to_int(p.get('offset')))]

def qpage(db, *args): sql, a = paged(*args); return q(db, sql, *a)

def user(db, uid): return q1(db, "SELECT * FROM users WHERE id=?", to_int(uid, -1))

# ---------------------------------------------------------------- record shapes

LOC = "LEFT JOIN city c ON c.id=u.city LEFT JOIN city t ON t.id=u.tehsil LEFT JOIN city g ON g.id=u.gram"
PROD = f"""SELECT p.*, u.name uname, u.mobile umobile, c.city cname, t.city tname, g.city gname
  FROM products p JOIN users u ON u.id=p.user_id {LOC} WHERE 1"""
PUB_PROD = PROD + " AND p.isApprove='1' AND p.isEnabled='1' AND p.isSold='0' AND u.status='1'"
SERV = f"""SELECT s.*, u.name uname, u.mobile umobile, u.pincode upin, c.city cname, t.city tname, g.city gname
  FROM services s JOIN users u ON u.id=s.user_id {LOC} WHERE 1"""
PUB_SERV = SERV + " AND s.shopAprove='1' AND s.shopOpen='1' AND u.status='1'"
NEWS = "SELECT * FROM posts P WHERE 1"
VEH = """SELECT v.*, vt.name v_name, vt.image v_image, u.mobile umobile, j.id jid, j.from_city, j.from_tehsil,
  j.from_gram, j.to_mandi, j.startdate, j.journey_type
  FROM vehicles v JOIN users u ON u.id=v.user_id LEFT JOIN vehicle_type vt ON vt.id=v.vehicle_type
  LEFT JOIN journeys j ON j.vehicle_id=v.id WHERE 1"""
PUB_VEH = VEH + " AND v.isApproved='1' AND v.isEnabled='1' AND u.status='1'"
NEWEST = lambda a: f"ORDER BY {a}.created DESC, {a}.id DESC"

def gallery(db, kind, iid):
    return [{'id': S(r[0]), 'image': r[1]} for r in
            q(db, "SELECT id, image FROM gallery WHERE item_type=? AND item_id=? ORDER BY slot, id", kind, iid)]

def product_json(db, r):
    return {'id': S(r['id']), 'name': r['uname'], 'mobile_no': r['umobile'], 'product_name': r['product_name'],
            'product_price': r['product_price'], 'product_description': r['product_description'],
            'whatsapp_no': r['whatsapp_no'], 'num_views': S(r['num_views']), 'city': S(r['cname']),
            'tehsil': S(r['tname']), 'gram': S(r['gname']), 'pdate': dmy(r['created']),
            'gallery': gallery(db, 'product', r['id'])}

def service_json(db, r):
    return {'id': S(r['id']), 'name': r['uname'], 'shop_name': r['shop_name'], 'city': S(r['cname']),
            'tehsil': S(r['tname']), 'gram': S(r['gname']), 'pincode': r['upin'], 'about': r['about'],
            'mobile_no': r['umobile'], 'whatsapp_no': r['whatsapp_no'], 'num_views': S(r['num_views']),
            'gallery': gallery(db, 'service', r['id'])}

def news_json(r):
    return {'id': S(r['id']), 'publish_date': r['publish_date'], 'post_image': r['post_image'],
            'post_title': r['post_title'], 'post_description': r['post_description'], 'iframe': r['iframe'],
            'num_views': S(r['num_views']), 'patrakar_name': r['patrakar_name'],
            'patrakar_image': r['patrakar_image'], 'patrakar_desc': r['patrakar_desc']}

def mandi_vehicle_json(r):
    return {'id': S(r['id']), 'v_name': S(r['v_name']), 'v_image': S(r['v_image']), 'owner_name': r['owner_name'],
            'mobile_no': r['umobile'], 'vehicle_no': r['vehicle_no'], 'vehicle_photo': r['rc_photo']}

def rent_vehicle_json(r):
    return {'id': S(r['id']), 'v_name': S(r['v_name']), 'v_image': S(r['v_image']), 'owner_name': r['owner_name'],
            'mobile_no': r['umobile'], 'vehicle_brand': r['vehicle_brand'], 'num_seat': r['num_seat'],
            'rate': r['rate'], 'vehicle_photo': r['rc_photo']}

def category_path_name(db, table, path):
    names = [S((q1(db, f"SELECT category FROM {table} WHERE id=?", i) or [''])[0]) for i in ids_of_path(path)]
    return ' > '.join(n for n in names if n)

def category_tree(db, table, with_direction):
    def node(r):
        d = {'c_id': S(r['id']), 'category': r['category'], 'image': r['image'], 'parent': S(r['parent'])}
        if with_direction: d['product_direction'] = r['product_direction']
        kids = q(db, f"SELECT * FROM {table} WHERE parent=? ORDER BY sort, id", r['id'])
        if kids: d['childs'] = [node(k) for k in kids]
        return d
    return [node(r) for r in q(db, f"SELECT * FROM {table} WHERE parent=0 ORDER BY sort, id")]

def sliders(db, menu=None):
    rows = q(db, "SELECT * FROM sliders WHERE ?='' OR menu=? ORDER BY sort, id", menu or '', menu or '')
    return [{k: S(r[k]) for k in ('id', 'image', 'link', 'menu', 'category_id', 'menu_id')} for r in rows]

def wallet_sums(db, uid):
    r = q1(db, """SELECT COALESCE(SUM(CASE WHEN status<>'0' THEN amount END),0),
                         COALESCE(SUM(CASE WHEN status='0' THEN amount END),0) FROM wallet WHERE user_id=?""", uid)
    return r[0], r[1], r[0] - r[1]          # total earned, withdrawn, balance

def gram_place(db, gram):
    """(district id, tehsil id) of a gram id."""
    t = q1(db, "SELECT parent FROM city WHERE id=?", to_int(gram))
    c = q1(db, "SELECT parent FROM city WHERE id=?", t[0]) if t else None
    return (c[0] if c else 0, t[0] if t else 0)

# ---------------------------------------------------------------- account

def checkVersion(db, p, f):
    u = user(db, p.get('profileid'))
    if u and u['status'] == '-1': return {'newVersionCode': '-1'}
    if u and u['status'] == '0': return {'newVersionCode': '-2'}
    return {'newVersionCode': setting(db, 'version_code') or '0'}

def getCityMandi(db, p, f):
    city = [{k: S(r[k]) for k in ('id', 'city', 'pincode', 'parent', 'type')}
            for r in q(db, "SELECT * FROM city ORDER BY id")]
    mandi = [{k: S(r[k]) for k in ('id', 'mandi', 'city', 'tehsil', 'image', 'mandi_type')}
             for r in q(db, "SELECT * FROM mandi ORDER BY id")]
    return {'city': city, 'mandi': mandi}

def send_otp(db, mobile):
    code = str(random.randint(1000, 9999))
    db.execute("INSERT OR REPLACE INTO otp(mobile, otp, created) VALUES(?,?,?)", (mobile, code, now()))
    with open(os.path.join(DIR, 'sms.log'), 'a') as log: log.write(f'{mobile} {code}\n')

def new_code(db):
    while True:
        code = 'GB' + ''.join(random.choice('ABCDEFGHJKLMNPQRSTUVWXYZ23456789') for _ in range(6))
        if not q1(db, "SELECT 1 FROM users WHERE own_referal=?", code): return code

def referrer(db, code, mobile):
    return q1(db, "SELECT * FROM users WHERE own_referal=? AND status='1' AND mobile<>?", code, mobile) if code else None

def registerUser(db, p, f):
    mobile, status = p.get('mobile_no', ''), p.get('status')
    if not re.fullmatch(r'[6-9]\d{9}', mobile): return ok('0')
    u = q1(db, "SELECT * FROM users WHERE mobile=?", mobile)
    if status == 'register_new':
        if u and u['status'] == '0': return ok('-1')
        if u and u['status'] == '-1': return ok('-2')
        code = p.get('use_referal', '').strip()
        if code and not referrer(db, code, mobile): return ok('-3')
        if not u:
            db.execute("INSERT INTO users(mobile, own_referal, used_referal, tokenid, created) VALUES(?,?,?,?,?)",
                       (mobile, new_code(db), code, p.get('tokenid', ''), now()))
        else:
            db.execute("UPDATE users SET tokenid=?, used_referal=CASE WHEN verified=0 AND ?<>'' THEN ? ELSE used_referal END WHERE id=?",
                       (p.get('tokenid', ''), code, code, u['id']))
        send_otp(db, mobile)
        return ok()
    if status == 'send_otp':
        if not u or u['status'] != '1': return ok('0')
        send_otp(db, mobile)
        return ok()
    if status == 'verify':
        o = q1(db, "SELECT otp FROM otp WHERE mobile=?", mobile)
        if not u or not o or o[0] != p.get('otp', '').strip(): return ok('-1')
        db.execute("DELETE FROM otp WHERE mobile=?", (mobile,))
        if not u['verified']:
            db.execute("UPDATE users SET verified=1 WHERE id=?", (u['id'],))
            ref = referrer(db, p.get('use_referal', '').strip() or u['used_referal'], mobile)
            if ref:
                pts = to_int(setting(db, 'register_points'))
                db.execute("INSERT INTO wallet(user_id, amount, reason, status, register_mobile, created) VALUES(?,?,?,?,?,?)",
                           (ref['id'], pts, 'रेफरल बोनस', '3', mobile, now()))
                db.execute("INSERT INTO notifications(user_id, type, title, message, created) VALUES(?,?,?,?,?)",
                           (ref['id'], '1', 'वॉलेट में रेफरल बोनस जुड़ा', f'{mobile} के जुड़ने पर {pts / 100:.2f} रुपये आपके वॉलेट में जोड़े गए', now()))
        u = user(db, u['id'])
        return {'result': '1', 'data': {'profileid': S(u['id']), 'mobile_no': u['mobile'], 'own_referal': u['own_referal'],
                'name': u['name'], 'photo': u['photo'], 'city': S(u['city']), 'tehsil': S(u['tehsil']),
                'gram': S(u['gram']), 'pincode': u['pincode'], 'isNotification': u['is_notification']}}
    return ok('0')

def addUserAddress(db, p, f):
    u = user(db, p.get('profileid'))
    if not u: return ok('-1')
    db.execute("UPDATE users SET name=?, city=?, tehsil=?, gram=?, pincode=? WHERE id=?",
               (p.get('name', ''), to_int(p.get('city')), to_int(p.get('tehsil')), to_int(p.get('gram')),
                p.get('pincode', '0'), u['id']))
    return {'result': '1', 'own_referal': u['own_referal']}

def userActions(db, p, f):
    u = user(db, p.get('profileid'))
    if not u: return ok('0')
    if 'notif' in p: db.execute("UPDATE users SET is_notification=? WHERE id=?", (p['notif'], u['id']))
    if 'tokenid' in p: db.execute("UPDATE users SET tokenid=? WHERE id=?", (p['tokenid'], u['id']))
    if p.get('delete') == '1': db.execute("UPDATE users SET status='-1' WHERE id=?", (u['id'],))
    return ok()

def checkUser(db, p, f):
    u = user(db, p.get('profileid'))
    return ok(u['status'] if u else '-1')

def editProfile(db, p, f):
    u = user(db, p.get('profileid'))
    if not u: return ok('0')
    db.execute("UPDATE users SET about=? WHERE id=?", (p.get('about_me', ''), u['id']))
    return ok()

def addUserPhoto(db, p, f):
    u = user(db, p.get('profileid'))
    path = save_upload(f.get('user_photo'))
    if not u or not path: return ok('-1')
    db.execute("UPDATE users SET photo=? WHERE id=?", (path, u['id']))
    return {'result': '1', 'user_photo': path}

# ---------------------------------------------------------------- info, contact, notifications, doubts

def loadData(db, p, f):
    if p.get('type') == 'contact':
        return {'email': setting(db, 'contact_email'), 'mobile_no': setting(db, 'contact_mobile'),
                'address': setting(db, 'contact_address')}
    return {'data': setting(db, 'page_' + p.get('type', ''))}

def sendMessage(db, p, f):
    db.execute("INSERT INTO contact_messages(name, mobile, message, type, created) VALUES(?,?,?,?,?)",
               (p.get('name', ''), p.get('mobile', ''), p.get('message', ''), p.get('type', '0'), now()))
    return ok()

def unread_chat(db, mobile):
    return q1(db, """SELECT COUNT(*) FROM doubt_chat m JOIN doubts d ON d.id=m.doubt_id
                     WHERE d.mobile=? AND m.sender_type='1' AND m.is_read=0""", mobile)[0]

def checkNotifications(db, p, f):
    n = q1(db, "SELECT COUNT(*) FROM notifications WHERE user_id=? AND is_read=0", to_int(p.get('userid'), -1))[0]
    return {'notif_count': n, 'chat_count': unread_chat(db, p.get('mobile', ''))}

def getNotifications(db, p, f):
    uid = to_int(p.get('userid'), -1)
    rows = q(db, """SELECT n.*, P.post_title FROM notifications n LEFT JOIN posts P ON P.id=n.post_id
                    WHERE n.user_id=? ORDER BY n.created DESC, n.id DESC""", uid)
    db.execute("UPDATE notifications SET is_read=1 WHERE user_id=?", (uid,))
    return {'notifications': [{'id': S(r['id']), 'type': r['type'], 'title': r['title'], 'message': r['message'],
            'image': r['image'], 'date': dmyhm(r['created']), 'link': r['link'],
            'post_id': S(r['post_id']), 'post_title': S(r['post_title'])} for r in rows]}

def getDoubtList(db, p, f):
    rows = q(db, """SELECT d.*, (SELECT COUNT(*) FROM doubt_chat m WHERE m.doubt_id=d.id AND m.sender_type='1'
                    AND m.is_read=0) unread FROM doubts d WHERE d.mobile=? ORDER BY d.created DESC, d.id DESC""",
             p.get('mobile', ''))
    return {'doubt': [{'id': S(r['id']), 'title': r['title'], 'message': r['message'], 'photo': r['photo'],
                       'date': dmyhm(r['created']), 'unread_message': S(r['unread'])} for r in rows]}

def sendDoubt(db, p, f):
    if not p.get('mobile') or not p.get('title') or not p.get('message'): return ok('-1')
    db.execute("INSERT INTO doubts(mobile, title, message, photo, created) VALUES(?,?,?,?,?)",
               (p['mobile'], p['title'], p['message'], save_upload(f.get('photo')), now()))
    return ok()

def getDoubtChat(db, p, f):
    did = to_int(p.get('doubt_id'), -1)
    rows = q(db, "SELECT * FROM doubt_chat WHERE doubt_id=? ORDER BY created, id", did)
    db.execute("UPDATE doubt_chat SET is_read=1 WHERE doubt_id=? AND sender_type='1'", (did,))
    return {'chat': [{'id': S(r['id']), 'sender_type': r['sender_type'], 'message': r['message'],
                      'image': r['image'], 'date': dmyhm(r['created'])} for r in rows]}

# ---------------------------------------------------------------- wallet

def getUserData(db, p, f):
    u = user(db, p.get('userid'))
    if not u: return ok('0')
    total, withdrawn, remain = wallet_sums(db, u['id'])
    typ, minimum = p.get('type'), setting(db, 'minimum_points')
    if typ == 'withdraw': return {'result': '1', 'minimum_points': minimum, 'remain_points': S(remain)}
    if typ == 'wallet':
        news = q1(db, "SELECT COUNT(*) FROM post_reads WHERE user_id=?", u['id'])[0]
        return {'result': '1', 'remain_points': S(remain), 'withdraw_points': S(withdrawn), 'total_points': S(total),
                'minimum_points': minimum, 'register_points': setting(db, 'register_points'), 'news_points': S(news)}
    count = lambda sql, *a: S(q1(db, sql, *a)[0])
    sids, pids = ids_of(p.get('services_id')), ids_of(p.get('products_id'))
    return {'result': '1', 'remain_points': S(remain),
            'num_product': count("SELECT COUNT(*) FROM products WHERE user_id=?", u['id']),
            'num_service': count("SELECT COUNT(*) FROM services WHERE user_id=?", u['id']),
            'num_rental': count("SELECT COUNT(*) FROM vehicles WHERE user_id=? AND type='1'", u['id']),
            'num_mandi': count("SELECT COUNT(*) FROM vehicles WHERE user_id=? AND type='0'", u['id']),
            'num_service_fav': count(f"SELECT COUNT(*) FROM services WHERE id IN ({marks(len(sids))})", *sids),
            'num_product_fav': count(f"SELECT COUNT(*) FROM products WHERE id IN ({marks(len(pids))})", *pids)}

def sendWithdrawRequest(db, p, f):
    u, amount, kind = user(db, p.get('userid')), to_int(p.get('amount'), -1), p.get('payment_type', '')
    names = {'1': 'Paytm', '2': 'PhonePe', '3': 'Google Pay'}
    if not u or kind not in names or not re.fullmatch(r'[6-9]\d{9}', p.get('mobile_no', '')): return ok('0')
    if not to_int(setting(db, 'minimum_points')) <= amount <= wallet_sums(db, u['id'])[2]: return ok('0')
    db.execute("""INSERT INTO wallet(user_id, amount, reason, status, mobile_no, payment_type, created)
                  VALUES(?,?,?,?,?,?,?)""", (u['id'], amount, f'निकासी ({names[kind]})', '0', p['mobile_no'], kind, now()))
    return ok()

def getUserPointsHistory(db, p, f):
    rows = q(db, "SELECT * FROM wallet WHERE user_id=? ORDER BY created DESC, id DESC", to_int(p.get('userid'), -1))
    return {'user_history': [{'amount': S(r['amount']), 'reason': r['reason'], 'status': r['status'],
                              'register_mobile': r['register_mobile'], 'date': dmy(r['created'])} for r in rows]}

def getUserPointsLeaderBoard(db, p, f):
    rows = q(db, """SELECT u.*, SUM(w.amount) total FROM users u JOIN wallet w ON w.user_id=u.id AND w.status<>'0'
                    WHERE u.status='1' GROUP BY u.id ORDER BY total DESC, u.id""")
    return {'user_points': [{'photo': r['photo'], 'name': r['name'], 'total_points': S(r['total']),
                             'mobile_no': r['mobile'], 'city': S(r['city']), 'tehsil': S(r['tehsil']),
                             'gram': S(r['gram'])} for r in rows]}

# ---------------------------------------------------------------- home and village feeds

def home_section(db, kind, p, first):
    city = to_int(p.get('city_id'))
    pp = {} if first else p
    if kind == 'services':
        sql, a = paged(PUB_SERV + (" AND u.city=?" if city else ""), [city] if city else [], pp, 's.id', NEWEST('s'))
        return [service_json(db, r) for r in q(db, sql, *a)]
    if kind == 'products':
        sql, a = paged(PUB_PROD + (" AND u.city=?" if city else ""), [city] if city else [], pp, 'p.id', NEWEST('p'))
        return [product_json(db, r) for r in q(db, sql, *a)]
    sql, a = paged(NEWS + (" AND P.city_id IN (0, ?)" if city else ""), [city] if city else [], pp, 'P.id',
                   "ORDER BY P.publish_date DESC, P.id DESC")
    return [news_json(r) for r in q(db, sql, *a)]

def getHomeData(db, p, f):
    t = p.get('type', 'all')
    if t == 'all':
        return {'slider': sliders(db), **{k: home_section(db, k, p, True) for k in ('services', 'products', 'news')}}
    key = {'service': 'services', 'product': 'products', 'news': 'news'}.get(t)
    return {key: home_section(db, key, p, False)} if key else {}

def getVillageData(db, p, f):
    gram, t = to_int(p.get('gram_id')), p.get('type', 'all')
    pp = {'offset': p.get('offset', '0') if t != 'all' else '0'}
    sec = {
        'services': lambda: [service_json(db, r) for r in qpage(db, PUB_SERV + " AND u.gram=?", [gram], pp, '', NEWEST('s'), False)],
        'products': lambda: [product_json(db, r) for r in qpage(db, PUB_PROD + " AND u.gram=?", [gram], pp, '', NEWEST('p'), False)],
        'news': lambda: [news_json(r) for r in qpage(db, NEWS + " AND P.post_city=?", [gram], pp, '', "ORDER BY P.publish_date DESC, P.id DESC", False)],
        'rented': lambda: [rent_vehicle_json(r) for r in qpage(db, PUB_VEH + " AND v.type='1' AND j.from_gram=?", [gram], pp, '', NEWEST('v'), False)],
        'loading': lambda: [mandi_vehicle_json(r) for r in qpage(db, PUB_VEH + " AND v.type='0' AND j.from_gram=?", [gram], pp, '', NEWEST('v'), False)],
    }
    if t == 'all': return {k: fn() for k, fn in sec.items()}
    key = {'service': 'services', 'product': 'products', 'news': 'news', 'rented': 'rented', 'loading': 'loading'}.get(t)
    return {key: sec[key]()} if key else {}

# ---------------------------------------------------------------- products

def cat_filter(col, cat):
    if to_int(cat) <= 0: return "", []
    return f" AND (',' || {col} || ',') LIKE ?", [f'%,{to_int(cat)},%']

def place_filter(p, a):
    sql, args = "", []
    if to_int(p.get('city_id')): sql, args = sql + f" AND {a}.city=?", args + [to_int(p.get('city_id'))]
    if to_int(p.get('tehsil_id')): sql, args = sql + f" AND {a}.tehsil=?", args + [to_int(p.get('tehsil_id'))]
    return sql, args

def distance_order(db, gram, a):
    city, tehsil = gram_place(db, gram)
    return (f"ORDER BY ({a}.gram=?) DESC, ({a}.tehsil=?) DESC, ({a}.city=?) DESC", [to_int(gram), tehsil, city])

def list_items(db, p, base, alias, price_col=None):
    csql, cargs = cat_filter(alias + '.category', p.get('category_id'))
    psql, pargs = place_filter(p, 'u')
    order, oargs = NEWEST(alias), []
    if p.get('sort_type') == '1' and price_col: order = f"ORDER BY CAST({alias}.{price_col} AS REAL), {alias}.id DESC"
    if p.get('sort_type') == '2' and to_int(p.get('user_gram')):
        order, oargs = distance_order(db, p['user_gram'], 'u')
        order += f", {alias}.created DESC"
    return q(db, base + csql + psql + " " + order, *(cargs + pargs + oargs))

def featured(db, p, base, alias):
    sql, a = base, []
    if p.get('ctype') == '2' and to_int(p.get('category_id')):
        sql, a = sql + f" AND (({alias}.category || ',') LIKE ?)", [f"{to_int(p['category_id'])},%"]
    return qpage(db, sql, a, p, alias + '.id', NEWEST(alias))

def getProductCategoriesOnly(db, p, f): return {'category': category_tree(db, 'product_category', True)}
def getServiceCategoriesOnly(db, p, f): return {'category': category_tree(db, 'service_category', False)}

def getProductCategories(db, p, f):
    return {'slider': sliders(db, '1'), 'category': category_tree(db, 'product_category', True),
            'products': [product_json(db, r) for r in featured(db, p, PUB_PROD, 'p')]}

def getServiceCategories(db, p, f):
    return {'slider': sliders(db, '2'), 'category': category_tree(db, 'service_category', False),
            'services': [service_json(db, r) for r in featured(db, p, PUB_SERV, 's')]}

def getProductsFeatured(db, p, f): return {'products': [product_json(db, r) for r in featured(db, p, PUB_PROD, 'p')]}
def getServicesFeatured(db, p, f): return {'services': [service_json(db, r) for r in featured(db, p, PUB_SERV, 's')]}
def getProducts(db, p, f): return {'products': [product_json(db, r) for r in list_items(db, p, PUB_PROD, 'p', 'product_price')]}
def getServices(db, p, f): return {'services': [service_json(db, r) for r in list_items(db, p, PUB_SERV, 's')]}

def getFavProducts(db, p, f):
    ids = ids_of(p.get('items_id'))
    return {'products': [product_json(db, r) for r in q(db, PUB_PROD + f" AND p.id IN ({marks(len(ids))}) {NEWEST('p')}", *ids)]}

def getFavServices(db, p, f):
    ids = ids_of(p.get('items_id'))
    return {'services': [service_json(db, r) for r in q(db, PUB_SERV + f" AND s.id IN ({marks(len(ids))}) {NEWEST('s')}", *ids)]}

def getSingleProduct(db, p, f):
    r = q1(db, PUB_PROD + " AND p.id=?", to_int(p.get('product_id'), -1))
    return {'result': '1', 'product': product_json(db, r)} if r else ok('0')

def getSingleService(db, p, f):
    r = q1(db, PUB_SERV + " AND s.id=?", to_int(p.get('service_id'), -1))
    return {'result': '1', 'service': service_json(db, r)} if r else ok('0')

def getProductDirection(db, p, f):
    r = q1(db, "SELECT category FROM products WHERE id=?", to_int(p.get('product_id'), -1))
    top = (ids_of_path(r[0]) or [0])[0] if r else 0
    d = q1(db, "SELECT product_direction FROM product_category WHERE id=?", top)
    return {'product_direction': d[0] if d else ''}

def saveView(db, p, f):
    t = p.get('type')
    table, key = {'product': ('products', 'product_id'), 'service': ('services', 'service_id'),
                  'news': ('posts', 'post_id')}.get(t, (None, None))
    if not table: return ok('0')
    db.execute(f"UPDATE {table} SET num_views=num_views+1 WHERE id=?", (to_int(p.get(key), -1),))
    return ok()

def saveReportMessage(db, p, f):
    db.execute("INSERT INTO reports(user_id, item_id, type, message, selected_option, created) VALUES(?,?,?,?,?,?)",
               (p.get('userid', ''), p.get('item_id', ''), p.get('type', ''), p.get('message', ''),
                p.get('selected_option', ''), now()))
    return ok()

def store_photos(db, kind, iid, f):
    for slot in (1, 2, 3):
        path = save_upload(f.get(f'photo{slot}'))
        if path: db.execute("INSERT INTO gallery(item_type, item_id, slot, image) VALUES(?,?,?,?)", (kind, iid, slot, path))

def remove_photos(db, kind, iid, csv):
    ids = ids_of(csv)
    db.execute(f"DELETE FROM gallery WHERE item_type=? AND item_id=? AND id IN ({marks(len(ids))})", (kind, iid, *ids))

def myProduct(db, p, f):
    st, pid = p.get('status'), to_int(p.get('id'), -1)
    if st == 'get':
        rows = q(db, "SELECT * FROM products WHERE user_id=? ORDER BY created DESC, id DESC", to_int(p.get('profileid'), -1))
        return {'products': [{'id': S(r['id']), 'product_name': r['product_name'], 'product_price': r['product_price'],
                'product_description': r['product_description'], 'pdate': dmy(r['created']),
                'whatsapp_no': r['whatsapp_no'], 'category_id': r['category'],
                'category': category_path_name(db, 'product_category', r['category']),
                'gallery': gallery(db, 'product', r['id']), 'isApprove': r['isApprove'], 'isSold': r['isSold'],
                'isEnabled': r['isEnabled']} for r in rows]}
    if st == 'updateSold':
        n = db.execute("UPDATE products SET isSold=? WHERE id=?", (p.get('isSold', '0'), pid)).rowcount
        return ok('1' if n else '-1')
    if st == 'updateEnable':
        n = db.execute("UPDATE products SET isEnabled=? WHERE id=?", (p.get('isEnabled', '1'), pid)).rowcount
        return ok('1' if n else '0')
    fields = (p.get('product_name', ''), p.get('product_price', ''), p.get('product_description', ''),
              p.get('category', ''), p.get('whatsapp_no', ''))
    if st == 'add':
        u = user(db, p.get('profileid'))
        if not u or not fields[0]: return ok('-1')
        pid = db.execute("""INSERT INTO products(user_id, product_name, product_price, product_description, category,
                            whatsapp_no, isApprove, isEnabled, created) VALUES(?,?,?,?,?,?,'0','1',?)""",
                         (u['id'], *fields, now())).lastrowid
    elif st == 'edit':
        if not db.execute("""UPDATE products SET product_name=?, product_price=?, product_description=?, category=?,
                             whatsapp_no=? WHERE id=?""", (*fields, pid)).rowcount: return ok('-1')
        remove_photos(db, 'product', pid, p.get('remove_images_id'))
    else: return ok('-1')
    store_photos(db, 'product', pid, f)
    return ok()

def myService(db, p, f):
    st, sid = p.get('status'), to_int(p.get('id'), -1)
    if st == 'get':
        rows = q(db, "SELECT * FROM services WHERE user_id=? ORDER BY created DESC, id DESC", to_int(p.get('profileid'), -1))
        return {'services': [{'id': S(r['id']), 'shop_name': r['shop_name'], 'about': r['about'],
                'whatsapp_no': r['whatsapp_no'], 'category_id': r['category'],
                'category': category_path_name(db, 'service_category', r['category']), 'shopOpen': r['shopOpen'],
                'shopAprove': r['shopAprove'], 'gallery': gallery(db, 'service', r['id'])} for r in rows]}
    if st == 'updateEnable':
        return ok('1' if db.execute("UPDATE services SET shopOpen=? WHERE id=?", (p.get('isEnabled', '1'), sid)).rowcount else '0')
    if st == 'delete':
        db.execute("DELETE FROM gallery WHERE item_type='service' AND item_id=?", (sid,))
        return ok('1' if db.execute("DELETE FROM services WHERE id=?", (sid,)).rowcount else '0')
    fields = (p.get('shop_name', ''), p.get('about', ''), p.get('whatsapp_no', ''), p.get('category', ''))
    if st == 'add':
        u = user(db, p.get('profileid'))
        if not u or not fields[0]: return ok('-1')
        sid = db.execute("""INSERT INTO services(user_id, shop_name, about, whatsapp_no, category, shopAprove, shopOpen,
                            created) VALUES(?,?,?,?,?,'0','1',?)""", (u['id'], *fields, now())).lastrowid
    elif st == 'edit':
        if not db.execute("UPDATE services SET shop_name=?, about=?, whatsapp_no=?, category=? WHERE id=?",
                          (*fields, sid)).rowcount: return ok('-1')
        remove_photos(db, 'service', sid, p.get('remove_images_id'))
    else: return ok('-1')
    store_photos(db, 'service', sid, f)
    return ok()

# ---------------------------------------------------------------- vehicles

def getVehicleType(db, p, f):
    return {'vtype': [{'id': S(r['id']), 'name': r['name'], 'brand': r['brand']}
                      for r in q(db, "SELECT * FROM vehicle_type WHERE type=? ORDER BY id", p.get('type', '0'))]}

def addVehicle(db, p, f):
    u, typ = user(db, p.get('profileid')), p.get('type', '0')
    if not u or typ not in ('0', '1') or not q1(db, "SELECT 1 FROM vehicle_type WHERE id=?", to_int(p.get('vehicle_type'), -1)):
        return ok('-1')
    vid = db.execute("""INSERT INTO vehicles(user_id, type, vehicle_type, owner_name, vehicle_no, rc_photo, vehicle_brand,
                        num_seat, rate, isEnabled, isApproved, created) VALUES(?,?,?,?,?,?,?,?,?,'1','0',?)""",
                     (u['id'], typ, to_int(p['vehicle_type']), p.get('owner_name') or u['name'], p.get('vehicle_no', ''),
                      save_upload(f.get('rc_photo')), p.get('vehicle_brand', ''), p.get('num_seat') or '0',
                      p.get('rate', ''), now())).lastrowid
    db.execute("INSERT INTO journeys(vehicle_id, from_city, from_tehsil, from_gram, to_mandi) VALUES(?,?,?,?,?)",
               (vid, to_int(p.get('from_city')), to_int(p.get('from_tehsil')), to_int(p.get('from_gram')),
                to_int(p.get('to_mandi'))))
    return ok()

def vehiclesOperation(db, p, f):
    st, vid = p.get('status'), to_int(p.get('id'), -1)
    if st == 'get':
        rows = q(db, VEH + " AND v.user_id=? AND v.type=? " + NEWEST('v'), to_int(p.get('profileid'), -1), p.get('type', '0'))
        keys = ('id', 'v_name', 'v_image', 'owner_name', 'vehicle_no', 'rc_photo', 'isEnabled', 'isApproved',
                'vehicle_brand', 'num_seat', 'rate')
        return {'vehicles': [{**{k: S(r[k]) for k in keys}, 'journeyid': S(r['jid']),
                'from_city': S(r['from_city'] or 0), 'from_tehsil': S(r['from_tehsil'] or 0),
                'from_gram': S(r['from_gram'] or 0), 'to_mandi': S(r['to_mandi'] or 0),
                'startdate': S(r['startdate']), 'journey_type': r['journey_type'] or '0'} for r in rows]}
    if st == 'updateEnable':
        return '1' if db.execute("UPDATE vehicles SET isEnabled=? WHERE id=?", (p.get('isEnabled', '1'), vid)).rowcount else '0'
    if st == 'delete':
        db.execute("DELETE FROM journeys WHERE vehicle_id=?", (vid,))
        return '1' if db.execute("DELETE FROM vehicles WHERE id=?", (vid,)).rowcount else '0'
    if st == 'update_journey':
        j = q1(db, "SELECT * FROM journeys WHERE id=?", vid)   # the id sent is the journey id
        if not j: return ok('-1')
        db.execute("""UPDATE journeys SET from_city=?, from_tehsil=?, from_gram=?, to_mandi=?, startdate=?, journey_type=?
                      WHERE id=?""", (to_int(p.get('from_city')), to_int(p.get('from_tehsil')), to_int(p.get('from_gram')),
                      to_int(p.get('to_mandi', j['to_mandi'])), p.get('startdate', j['startdate']),
                      p.get('journey_type', j['journey_type']), j['id']))
        return ok()
    return ok('-1')

RUNS_ON = " AND (j.journey_type='0' OR j.startdate=?)"   # every day, or once on that date

def searchMandiJanaVehicle(db, p, f):
    rows = q(db, PUB_VEH + " AND v.type='0' AND j.from_city=? AND j.from_tehsil=? AND j.from_gram=? AND j.to_mandi=?"
             + RUNS_ON + " " + NEWEST('v'), to_int(p.get('from_city')), to_int(p.get('from_tehsil')),
             to_int(p.get('from_gram')), to_int(p.get('to_mandi')), p.get('date', ''))
    return {'vehicles': [mandi_vehicle_json(r) for r in rows]}

def searchMandiAanaVehicle(db, p, f):
    rows = q(db, PUB_VEH + " AND v.type='0' AND j.to_mandi=? AND j.from_city=? AND j.from_tehsil=? AND j.from_gram=?"
             + RUNS_ON + " " + NEWEST('v'), to_int(p.get('from_mandi')), to_int(p.get('to_city')),
             to_int(p.get('to_tehsil')), to_int(p.get('to_gram')), p.get('date', ''))
    return {'vehicles': [mandi_vehicle_json(r) for r in rows]}

def searchRentVehicle(db, p, f):
    rows = q(db, PUB_VEH + " AND v.type='1' AND v.vehicle_type=? AND j.from_city=? AND j.from_tehsil=? AND j.from_gram=? "
             + NEWEST('v'), to_int(p.get('vtype_id')), to_int(p.get('from_city')), to_int(p.get('from_tehsil')),
             to_int(p.get('from_gram')))
    return {'vehicles': [rent_vehicle_json(r) for r in rows]}

def addCount(db, p, f):
    db.execute("INSERT INTO vehicle_contacts(vehicle_id, profile_id, call_count, whatsapp_count, created) VALUES(?,?,?,?,?)",
               (p.get('vehicleid', ''), p.get('profileid', ''), to_int(p.get('call_count')),
                to_int(p.get('whatsapp_count')), now()))
    return ok()

# ---------------------------------------------------------------- news

def getNewsCategory(db, p, f):
    return {'mobile_no': setting(db, 'news_mobile'),
            'news_catagory': [{'id': S(r['id']), 'type': r['type'], 'image': r['image']}
                              for r in q(db, "SELECT * FROM news_category ORDER BY sort, id")]}

def getNews(db, p, f):
    col = {'P.post_city': 'P.post_city', 'P.post_type': 'P.post_type'}.get(p.get('key'))   # whitelist
    if not col: return {'news': []}
    return {'news': [news_json(r) for r in q(db, NEWS + f" AND {col}=? ORDER BY P.publish_date DESC, P.id DESC",
                                            to_int(p.get('value'), -1))]}

def getNewsPhase2(db, p, f):
    sql, a = NEWS + " AND P.post_type=?", [to_int(p.get('type_id'), -1)]
    if 'city_id' in p: sql, a = sql + " AND P.city_id=?", a + [to_int(p['city_id'])]
    if 'gram_id' in p: sql, a = sql + " AND P.post_city=?", a + [to_int(p['gram_id'])]
    return {'news': [news_json(r) for r in qpage(db, sql, a, p, '', "ORDER BY P.publish_date DESC, P.id DESC", False)]}

def getSingleNews(db, p, f):
    r = q1(db, NEWS + " AND P.id=?", to_int(p.get('post_id'), -1))
    return {'result': '1', 'news': news_json(r)} if r else ok('0')

def updateUserPostNew(db, p, f):
    u, post = user(db, p.get('userid')), to_int(p.get('post_id'), -1)
    if not u or not q1(db, "SELECT 1 FROM posts WHERE id=?", post): return ok('0')
    if db.execute("INSERT OR IGNORE INTO post_reads(user_id, post_id, created) VALUES(?,?,?)", (u['id'], post, now())).rowcount:
        db.execute("INSERT INTO wallet(user_id, amount, reason, status, created) VALUES(?,?,?,?,?)",
                   (u['id'], to_int(setting(db, 'news_read_points')), 'खबर पढ़ने का इनाम', '1', now()))
    return ok()

def addPost(db, p, f):
    u, gram = user(db, p.get('profileid')), to_int(p.get('post_city'))
    if not u or not p.get('post_title'): return ok('-1')
    city, tehsil = gram_place(db, gram)
    db.execute("""INSERT INTO posts(post_type, city_id, tehsil_id, post_city, post_title, post_description, post_image,
                  patrakar_name, patrakar_image, patrakar_desc, user_id, publish_date) VALUES(?,?,?,?,?,?,?,?,?,?,?,?)""",
               (to_int(p.get('post_type'), 4), city, tehsil, gram, p['post_title'], p.get('post_description', ''),
                save_upload(f.get('photo')), u['name'], u['photo'], u['about'], u['id'], now()))
    return ok()

# ---------------------------------------------------------------- mandi prices

def bhav_row(r):
    return {'id': S(r['id']), 'fasal_id': S(r['fasal_id']), 'fasal': r['fasal'], 'min_price': S(r['min_price']),
            'max_price': S(r['max_price']), 'high_low': r['high_low'], 'date': r['bhav_date'] + ' 00:00:00'}

BHAV = "SELECT b.*, fs.fasal FROM mandi_bhav b JOIN fasal fs ON fs.id=b.fasal_id WHERE b.mandi_id=?"

def getMandiBhav(db, p, f):
    m = q1(db, "SELECT * FROM mandi WHERE id=?", to_int(p.get('mandi_id'), -1))
    if not m: return {'mandi_status': '1', 'close_message': '', 'mandi_bhav': []}
    rows = q(db, BHAV + " AND b.bhav_date=? ORDER BY fs.id", m['id'], p.get('date', ''))
    return {'mandi_status': m['mandi_status'], 'close_message': m['close_message'],
            'mandi_bhav': [bhav_row(r) for r in rows] if m['mandi_status'] == '0' else []}

def getMandiBhavPhase2(db, p, f):
    m = q1(db, "SELECT * FROM mandi WHERE id=?", to_int(p.get('mandi_id'), -1))
    if not m: return {'mandi_status': '1', 'close_message': '', 'mandi_bhav': []}
    rows = q(db, BHAV + " AND b.bhav_date=(SELECT MAX(bhav_date) FROM mandi_bhav WHERE mandi_id=?) ORDER BY fs.id",
             m['id'], m['id'])
    return {'mandi_status': m['mandi_status'], 'close_message': m['close_message'], 'mandi_bhav': [bhav_row(r) for r in rows]}

def getFasalBhav(db, p, f):
    rows = q(db, BHAV + " AND b.fasal_id=? AND b.bhav_date BETWEEN ? AND ? ORDER BY b.bhav_date",
             to_int(p.get('mandi_id'), -1), to_int(p.get('fasal_id'), -1), p.get('from_date', ''), p.get('to_date', ''))
    return {'fasal_bhav': [{'min_price': S(r['min_price']), 'max_price': S(r['max_price']),
                            'date': r['bhav_date'] + ' 00:00:00'} for r in rows]}

def make_prices(db, days=40):
    """Price rows for the last `days` days for every mandi and crop, from the crops' base prices."""
    today = date.today()
    for (mid,) in q(db, "SELECT id FROM mandi ORDER BY id"):
        for fid, base in q(db, "SELECT id, base_price FROM fasal ORDER BY id"):
            rng, price, prev = random.Random(mid * 1000 + fid), base * (0.95 + 0.1 * ((mid * 7 + fid) % 5) / 4), None
            for back in range(days - 1, -1, -1):
                price *= rng.uniform(0.98, 1.02)
                lo, hi = int(round(price * 0.96, -1)), int(round(price * 1.04, -1))
                db.execute("INSERT INTO mandi_bhav(mandi_id, fasal_id, bhav_date, min_price, max_price, high_low) VALUES(?,?,?,?,?,?)",
                           (mid, fid, (today - timedelta(days=back)).isoformat(), lo, hi,
                            '' if prev is None else '▲' if hi > prev else '▼' if hi < prev else '='))
                prev = hi

# ---------------------------------------------------------------- HTTP

ROUTES = {fn.__name__: fn for fn in (
    checkVersion, getCityMandi, registerUser, addUserAddress, userActions, loadData, sendMessage, getSingleService,
    getSingleProduct, getUserData, sendWithdrawRequest, getUserPointsHistory, getUserPointsLeaderBoard,
    checkNotifications, getHomeData, getVillageData, getNewsPhase2, getDoubtList, sendDoubt, editProfile,
    addUserPhoto, checkUser, getProductCategoriesOnly, getProductCategories, getProductsFeatured, getProducts,
    getFavProducts, getProductDirection, saveView, saveReportMessage, myProduct, getServiceCategoriesOnly,
    getServiceCategories, getServicesFeatured, getServices, getFavServices, myService, vehiclesOperation,
    getVehicleType, addVehicle, searchMandiJanaVehicle, searchMandiAanaVehicle, searchRentVehicle, addCount,
    getNewsCategory, getNews, getSingleNews, updateUserPostNew, getMandiBhav, getMandiBhavPhase2, getFasalBhav,
    getNotifications, getDoubtChat, addPost)}
PATH_RE = re.compile(r'^/+(?:app)?release3/([A-Za-z0-9_]+)/?$')

def parse_body(ctype, body):
    """Form or multipart body -> (text params decoded, {name: (filename, bytes)})."""
    params, files = {}, {}
    m = re.search(r'boundary="?([^";]+)"?', ctype or '')
    if 'multipart/form-data' in (ctype or '') and m:
        for part in body.split(b'--' + m.group(1).encode())[1:]:
            if part.startswith(b'--'): break
            head, _, data = part.partition(b'\r\n\r\n')
            data = data[:-2] if data.endswith(b'\r\n') else data
            head = head.decode('utf-8', 'replace')
            name, fname = re.search(r'[\s;]name="([^"]*)"', head), re.search(r'filename="([^"]*)"', head)
            if not name: continue
            if fname: files[name.group(1)] = (fname.group(1), data)
            else: params[name.group(1)] = data.decode('utf-8', 'replace')
    else:
        for k, v in urllib.parse.parse_qsl(body.decode('utf-8', 'replace'), keep_blank_values=True): params[k] = v
    return {k: untext(v) for k, v in params.items()}, files

def png(rgb, w=64, h=48):
    chunk = lambda t, d: struct.pack('>I', len(d)) + t + d + struct.pack('>I', zlib.crc32(t + d) & 0xffffffff)
    raw = b''.join(b'\x00' + bytes(rgb) * w for _ in range(h))
    return (b'\x89PNG\r\n\x1a\n' + chunk(b'IHDR', struct.pack('>IIBBBBB', w, h, 8, 2, 0, 0, 0))
            + chunk(b'IDAT', zlib.compress(raw)) + chunk(b'IEND', b''))

class Handler(BaseHTTPRequestHandler):
    def log_request(self, code='-', size='-'): pass     # quiet: errors are still logged

    def setup(self):
        if isinstance(self.request, ssl.SSLSocket): self.request.do_handshake()   # in the request's own thread
        super().setup()

    def reply(self, code, body, ctype):
        self.send_response(code)
        self.send_header('Content-Type', ctype)
        self.send_header('Content-Length', str(len(body)))
        self.end_headers()
        if self.command != 'HEAD': self.wfile.write(body)

    def do_POST(self):
        m = PATH_RE.match(urllib.parse.urlsplit(self.path).path)
        body = self.rfile.read(int(self.headers.get('Content-Length') or 0))
        if not m or m.group(1) not in ROUTES: return self.reply(404, b'not found', 'text/plain')
        params, files = parse_body(self.headers.get('Content-Type'), body)
        with LOCK:
            db = sqlite3.connect(os.path.join(DIR, 'stub.db'))
            db.row_factory = sqlite3.Row
            try:
                out = ROUTES[m.group(1)](db, params, files)
                db.commit()
            except Exception as e:
                self.log_error('%s failed: %r', m.group(1), e)
                return self.reply(500, b'server error', 'text/plain')
            finally: db.close()
        if isinstance(out, str): return self.reply(200, out.encode(), 'text/plain; charset=utf-8')
        self.reply(200, json.dumps(out, ensure_ascii=False).encode('utf-8'), 'application/json; charset=utf-8')

    def do_GET(self):
        path = urllib.parse.unquote(urllib.parse.urlsplit(self.path).path).lstrip('/')
        if path.startswith('uploads/'):
            full = os.path.join(DIR, 'uploads', os.path.basename(path))
            if os.path.isfile(full):
                with open(full, 'rb') as fh:
                    return self.reply(200, fh.read(), mimetypes.guess_type(full)[0] or 'application/octet-stream')
        if path.startswith('media/') and len(path) > 6:   # seeded images: a solid-colour placeholder per path
            c = zlib.crc32(path.encode())
            return self.reply(200, png((64 + (c & 127), 64 + (c >> 8 & 127), 64 + (c >> 16 & 127))), 'image/png')
        self.reply(404, b'not found', 'text/plain')
    do_HEAD = do_GET

class Server(ThreadingHTTPServer):
    daemon_threads = True
    def handle_error(self, request, client_address):    # dropped connections and failed handshakes: quiet
        if not isinstance(sys.exc_info()[1], OSError): super().handle_error(request, client_address)

# ---------------------------------------------------------------- start

def host_names():
    with open(os.path.join(HERE, 'hosts')) as fh:
        return [n for line in fh if line.strip() and not line.startswith('#') for n in line.split()[1:]]

def setup(d):
    os.makedirs(os.path.join(d, 'uploads'), exist_ok=True)
    cert, key, store = (os.path.join(d, n) for n in ('cert.pem', 'key.pem', 'truststore.p12'))
    for path in (store, os.path.join(d, 'stub.db')):
        if os.path.exists(path): os.remove(path)
    open(os.path.join(d, 'sms.log'), 'w').close()
    san = ','.join('DNS:' + n for n in host_names())
    quiet = dict(check=True, stdout=subprocess.DEVNULL, stderr=subprocess.DEVNULL)
    subprocess.run(['openssl', 'req', '-x509', '-newkey', 'rsa:2048', '-nodes', '-days', '3650', '-subj',
                    '/CN=garlabex-stub', '-addext', 'subjectAltName=' + san, '-keyout', key, '-out', cert], **quiet)
    db = sqlite3.connect(os.path.join(d, 'stub.db'))
    db.executescript(SCHEMA)
    with open(os.path.join(HERE, 'seed.sql'), encoding='utf-8') as fh: db.executescript(fh.read())
    make_prices(db)
    db.commit()
    db.close()
    subprocess.run(['keytool', '-importcert', '-noprompt', '-storetype', 'PKCS12', '-alias', 'stub', '-file', cert,
                    '-keystore', store, '-storepass', 'changeit'], **quiet)
    return cert, key

def serve(d):
    global DIR
    DIR = os.path.abspath(d)
    cert, key = setup(DIR)
    http = Server(('127.0.0.1', HTTP_PORT), Handler)
    https = Server(('127.0.0.1', HTTPS_PORT), Handler)
    ctx = ssl.SSLContext(ssl.PROTOCOL_TLS_SERVER)
    ctx.load_cert_chain(cert, key)
    https.socket = ctx.wrap_socket(https.socket, server_side=True, do_handshake_on_connect=False)
    threads = [threading.Thread(target=s.serve_forever, daemon=True) for s in (http, https)]
    for t in threads: t.start()
    for t in threads: t.join()

def wait(d):
    end = time.time() + 60
    while time.time() < end:
        if os.path.exists(os.path.join(d, 'truststore.p12')):
            try:
                for port in (HTTP_PORT, HTTPS_PORT): socket.create_connection(('127.0.0.1', port), 1).close()
                return 0
            except OSError: pass
        time.sleep(0.3)
    return 1

if __name__ == '__main__':
    if len(sys.argv) == 3 and sys.argv[1] == '--wait': sys.exit(wait(sys.argv[2]))
    if len(sys.argv) != 2: sys.exit('usage: server.py DIR | server.py --wait DIR')
    serve(sys.argv[1])

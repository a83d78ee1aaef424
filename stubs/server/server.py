#!/usr/bin/env python3
"""Stand-in for the museum's HTTP API server (the backend behind repository/api/ApiService).

Serves every ApiService endpoint that HttpManager calls, from data.json beside this file, on
127.0.0.1:18765 (env MUSEUM_API_PORT overrides the port). Answers are {"code", "msg", "data"};
code 200 is success, a refusal carries its HTTP status as code (400 bad input, 401 bad token or
password, 404 unknown, 409 taken). Texts follow `language` (1 Chinese, 2 English, 3 Japanese,
4 Korean). Users, tokens, likes, visits, uploads and feedback live in memory until the process
ends. Also serves the placeholder images, map tiles, audio and pages its URLs name.
Run alone: python3 stubs/server/server.py; from Python: start(port) serves on a daemon thread.
"""
import datetime
import email
import email.policy
import hashlib
import json
import os
import re
import secrets
import struct
import threading
import zlib
from functools import lru_cache
from http.server import BaseHTTPRequestHandler, ThreadingHTTPServer
from urllib.parse import parse_qs, urlsplit

PORT = int(os.environ.get("MUSEUM_API_PORT", "18765"))
with open(os.path.join(os.path.dirname(os.path.abspath(__file__)), "data.json"), encoding="utf-8") as f:
    DATA = json.load(f)
HALLS = {h["id"]: h for h in DATA["halls"]}
POIS = {p["id"]: p for p in DATA["pois"]}
EXHIBITS = {e["id"]: e for e in DATA["exhibits"]}
NOTICES = {n["id"]: n for n in DATA["notices"]}
TILE = 256

lock = threading.Lock()
users = {}      # uid -> user dict
tokens = {}     # api_token -> uid
likes = {}      # (exhibit_id, type) -> {uid: datetime}
visits = []     # (uid, exhibit_id, datetime)
uploads = {}    # name -> bytes
feedback = []   # dicts
outbox = []     # password-reset mails "sent"


class Refusal(Exception):
    def __init__(self, code, msg):
        super().__init__(msg)
        self.code, self.msg = code, msg


def text(values, lang):
    return values[lang - 1] if isinstance(values, list) else values


def as_int(params, name, default=None):
    value = params.get(name, default)
    try:
        return int(value)
    except (TypeError, ValueError):
        raise Refusal(400, "%s must be a number" % name)


def page(items, params):
    skip, take = as_int(params, "skip", 0), as_int(params, "take", 20)
    return items[max(skip, 0):max(skip, 0) + max(take, 0)]


def floor_label(floor):
    return "%dF" % floor


# ---------- views of the data ----------

def hall_of(ex):
    return HALLS[POIS[ex["poi"]]["hall"]]


def theme(h, lang, base):
    return {"exhibition_id": h["id"], "exhibition_name": text(h["name"], lang),
            "exhibition_address": floor_label(h["floor"]) + " " + text(h["name"], lang),
            "exhibition_date": DATA["labels"]["dates"], "visit_hour": DATA["museum"]["hours"],
            "exhibition_img": base + "img/hall%d.png?w=750&h=400" % h["id"],
            "list_img": base + "img/hall%d_list.png?w=345&h=200" % h["id"],
            "article_id": str(h["article"]), "content": text(h["content"], lang),
            "exhibit_count": sum(1 for e in DATA["exhibits"] if hall_of(e) is h),
            "intro_url": base + "page/hall/%d?language=%d" % (h["id"], lang), "floor": floor_label(h["floor"])}


def images(ex, base):
    return [base + "img/ex%d_%d.png?w=640&h=480" % (ex["id"], k) for k in range(1, ex["img"] + 1)]


def audio(ex, lang, base):
    return base + "audio/ex%d_%d.wav" % (ex["id"], lang) if ex["audio"] else ""


def exhibit_item(ex, lang, base):
    h = hall_of(ex)
    return {"exhibit_id": ex["id"], "exhibit_name": text(ex["name"], lang), "desc": text(ex["desc"], lang),
            "exhibit_img": images(ex, base)[0], "exhibit_list_app": base + "img/ex%d_list.png?w=345&h=200" % ex["id"],
            "audio": audio(ex, lang, base), "exhibition_name": text(h["name"], lang),
            "exhibition_info": floor_label(h["floor"]) + " " + text(h["name"], lang), "floor": floor_label(h["floor"])}


def exhibit_full(ex, lang, base, uid=None):
    h, poi, imgs = hall_of(ex), POIS[ex["poi"]], images(ex, base)
    liked = uid is not None and uid in likes.get((ex["id"], 1), {})
    return {"exhibit_id": ex["id"], "exhibit_name": text(ex["name"], lang), "desc": text(ex["desc"], lang),
            "content": "<p>%s</p><p><img src=\"%s\"/></p>" % (text(ex["desc"], lang), imgs[0]),
            "content_url": base + "page/exhibit/%d?language=%d" % (ex["id"], lang),
            "exhibit_image": imgs[0], "exhibit_imgs": imgs,
            "exhibit_icon1": base + "img/icon%d.png?w=64&h=64" % ex["id"], "audio": audio(ex, lang, base),
            "is_like": int(liked), "is_collection": int(liked),
            "like_num": len(likes.get((ex["id"], 1), {})), "audio_like_num": len(likes.get((ex["id"], 2), {})),
            "visit_num": sum(1 for v in visits if v[1] == ex["id"]),
            "exhibition_name": text(h["name"], lang), "map_id": h["id"], "map_width": h["width"],
            "map_height": h["height"], "x": poi["x"], "y": poi["y"]}


def find_exhibit(params):
    ex = EXHIBITS.get(as_int(params, "exhibit_id", 0))
    if ex is None:
        raise Refusal(404, "exhibit not found")
    return ex


def user_of(params, required=True):
    uid = tokens.get(params.get("api_token", ""))
    if uid is None and required:
        raise Refusal(401, "invalid api_token, please log in")
    return uid


def user_bean(u, token):
    return {"uid": u["uid"], "username": u["username"], "phone": u["phone"], "nickname": u["nickname"],
            "avatar": u["avatar"], "api_token": token}


def new_session(u):
    token = secrets.token_hex(16)
    tokens[token] = u["uid"]
    return user_bean(u, token)


def new_user(**fields):
    uid = len(users) + 1
    u = {"uid": uid, "username": "", "email": "", "password": "", "phone": "", "nickname": "",
         "avatar": "", "binds": set(), "seen_notice": 0}
    u.update(fields)
    users[uid] = u
    return u


def digest(password):
    return hashlib.sha256(password.encode()).hexdigest()


def store_upload(files, field, base):
    data = files.get(field)
    if not data:
        raise Refusal(400, "no %s file uploaded" % field)
    name = "%s_%d.png" % (field, len(uploads) + 1)
    uploads[name] = data
    return base + "uploads/" + name


# ---------- endpoints: (params, lang, base, files) -> data ----------

def ep_index(p, lang, base, files):
    return {"lb": [theme(h, lang, base) for h in DATA["halls"] if h["article"]],
            "hot": [theme(h, lang, base) for h in DATA["halls"] if h["hot"]],
            "jp": [exhibit_item(e, lang, base) for e in DATA["exhibits"] if e["jp"]]}


def ep_exhibition_list(p, lang, base, files):
    return [theme(h, lang, base) for h in DATA["halls"]]


def ep_exhibit_list(p, lang, base, files):
    hall_id, is_jp = as_int(p, "exhibition_id", 0), as_int(p, "is_jp", 0)
    if hall_id and hall_id not in HALLS:
        raise Refusal(404, "exhibition not found")
    return [exhibit_item(e, lang, base) for e in DATA["exhibits"]
            if (not hall_id or hall_of(e)["id"] == hall_id) and (is_jp != 1 or e["jp"])]


def ep_exhibit_search(p, lang, base, files):
    keyword = p.get("keyword", "").strip().lower()
    if not keyword:
        raise Refusal(400, "keyword is required")
    return [exhibit_item(e, lang, base) for e in DATA["exhibits"]
            if keyword in text(e["name"], lang).lower() or keyword in text(e["desc"], lang).lower()]


def ep_exhibit_info(p, lang, base, files):
    return exhibit_full(find_exhibit(p), lang, base, user_of(p, required=False))


def ep_do_like(p, lang, base, files):
    uid, ex, kind = user_of(p), find_exhibit(p), as_int(p, "type", 1)
    if kind not in (1, 2):
        raise Refusal(400, "type must be 1 (exhibit) or 2 (audio)")
    fans = likes.setdefault((ex["id"], kind), {})
    if uid in fans:
        del fans[uid]
    else:
        fans[uid] = datetime.datetime.now()
    return len(fans)


def ep_visit_exhibit(p, lang, base, files):
    uid, ex = user_of(p), find_exhibit(p)
    visits.append((uid, ex["id"], datetime.datetime.now()))
    return sum(1 for v in visits if v[1] == ex["id"])


def ep_my_looked(p, lang, base, files):
    uid, days = user_of(p), {}
    for _, ex_id, when in sorted((v for v in visits if v[0] == uid), key=lambda v: v[2], reverse=True):
        day = days.setdefault(when.date().isoformat(), [])
        if ex_id not in day:
            day.append(ex_id)
    prints = [{"date": d, "exhibit_count": len(ids), "exhibition_count": len({hall_of(EXHIBITS[i])["id"] for i in ids}),
               "list": [exhibit_full(EXHIBITS[i], lang, base, uid) for i in ids]} for d, ids in days.items()]
    return page(prints, p)


def ep_my_collection(p, lang, base, files):
    uid = user_of(p)
    mine = sorted(((date, ex_id) for (ex_id, kind), fans in likes.items() if kind == 1
                   for u, date in fans.items() if u == uid), reverse=True)
    return page([{"exhibit_id": i, "exhibit_name": text(EXHIBITS[i]["name"], lang),
                  "exhibit_img": images(EXHIBITS[i], base)[0],
                  "exhibition_name": text(hall_of(EXHIBITS[i])["name"], lang), "date": d.date().isoformat()}
                 for d, i in mine], p)


def map_info(h, lang, base):
    path = base + "map/%d" % h["id"]
    return {"map_id": h["id"], "floor_id": h["floor"], "width": h["width"], "height": h["height"],
            "map_name": text(h["name"], lang), "map_path": path, "road_path": path + "/road.png", "exhibition_id": h["id"]}


def find_hall_map(p):
    h = HALLS.get(as_int(p, "map_id", 0))
    if h is None:
        raise Refusal(404, "map not found")
    return h


def ep_map_list(p, lang, base, files):
    floor = as_int(p, "floor_id", 0)
    return [map_info(h, lang, base) for h in DATA["halls"] if not floor or h["floor"] == floor]


def ep_map_info(p, lang, base, files):
    floor = next((f for f in DATA["floors"] if f["id"] == as_int(p, "floor_id", 0)), None)
    if floor is None:
        raise Refusal(404, "floor not found")
    return {"bg_img": base + "img/floor%d.png?w=%d&h=%d" % (floor["id"], floor["width"], floor["height"]),
            "exhibition_list": [{"is_special": h["special"], "exhibition_id": h["id"],
                                 "exhibition_name": text(h["name"], lang), "content": text(h["content"], lang),
                                 "img": base + "img/hall%d.png?w=750&h=400" % h["id"],
                                 "one": [str(h["rect"][0]), str(h["rect"][1])], "two": [str(h["rect"][2]), str(h["rect"][3])]}
                                for h in DATA["halls"] if h["floor"] == floor["id"]]}


def ep_road_list(p, lang, base, files):
    h = find_hall_map(p)
    stops = [text(e["name"], lang) for poi in DATA["pois"] if poi["hall"] == h["id"]
             for e in DATA["exhibits"] if e["poi"] == poi["id"]]
    return [{"road_id": h["id"], "road_name": text(DATA["labels"]["route"], lang), "content": " → ".join(stops),
             "road_img": base + "map/%d/road_%d.png" % (h["id"], h["id"])}]


def ep_map_service_point(p, lang, base, files):
    h = find_hall_map(p)
    return [{"map_id": s["map"], "x": s["x"], "y": s["y"], "img": base + "img/service_%s.png?w=48&h=48" % s["type"]}
            for s in DATA["services"] if s["map"] == h["id"]]


def ep_map_exhibit(p, lang, base, files):
    hall_id = as_int(p, "map_id", 0)
    result = []
    for poi in DATA["pois"]:
        if hall_id and poi["hall"] != hall_id:
            continue
        # the hall map's card shows `content` as plain text, so it is the description alone here
        exs = [dict(exhibit_full(e, lang, base, user_of(p, required=False)), content=text(e["desc"], lang))
               for e in DATA["exhibits"] if e["poi"] == poi["id"]]
        result.append({"exhibition_id": poi["hall"], "autonum": poi["autonum"], "x": poi["x"], "y": poi["y"],
                       "exhibit_count": len(exs), "exhibit": exs})
    return result


def ep_is_newnotice(p, lang, base, files):
    u = users[user_of(p)]
    newest = max(NOTICES)
    fresh = int(newest > u["seen_notice"])
    u["seen_notice"] = newest
    return fresh


def ep_article_list(p, lang, base, files):
    notes = sorted(DATA["notices"], key=lambda n: n["date"], reverse=True)
    return page([{"article_id": str(n["id"]), "title": text(n["title"], lang), "date": n["date"],
                  "img": base + "img/notice%d.png?w=345&h=200" % n["id"]} for n in notes], p)


def ep_article_detail(p, lang, base, files):
    n = NOTICES.get(as_int(p, "article_id", 0))
    if n is None:
        raise Refusal(404, "article not found")
    return {"title": text(n["title"], lang), "date": n["date"], "content": text(n["content"], lang),
            "img": base + "img/notice%d.png?w=345&h=200" % n["id"]}


def ep_feedback_img(p, lang, base, files):
    return store_upload(files, "feedback", base)


def ep_feedback_save(p, lang, base, files):
    content = p.get("content", "").strip()
    if not content or len(content) > 200:
        raise Refusal(400, "content must be 1 to 200 characters")
    feedback.append({"content": content, "phone": p.get("phone", ""), "img": p.get("img", ""), "language": lang})
    return {"feedback_id": len(feedback)}


def ep_question_list(p, lang, base, files):
    return [{"question_id": q["id"], "title": text(q["title"], lang), "description": text(q["description"], lang),
             "url": base + "page/question/%d?language=%d" % (q["id"], lang)} for q in DATA["questions"]]


def ep_museum_info(p, lang, base, files):
    m = DATA["museum"]
    return {"images": [base + "img/museum%d.png?w=750&h=420" % k for k in range(1, m["images"] + 1)],
            "cgjj": text(m["cgjj"], lang), "content": "<p>%s</p>" % text(m["content"], lang),
            "content_url": base + "page/museum?language=%d" % lang}


def ep_museum_guide(p, lang, base, files):
    return {"images": base + "img/guide.png?w=750&h=420", "content": "<p>%s</p>" % text(DATA["museum"]["guide"], lang),
            "uri": base + "page/guide?language=%d" % lang}


def ep_login(p, lang, base, files):
    u = next((u for u in users.values() if u["email"] and u["email"] == p.get("email", "").strip().lower()), None)
    if u is None or u["password"] != digest(p.get("password", "")):
        raise Refusal(401, "wrong email or password")
    return new_session(u)


def ep_register(p, lang, base, files):
    mail, password = p.get("email", "").strip().lower(), p.get("password", "")
    if not re.fullmatch(r"[^@\s]+@[^@\s]+\.[^@\s]+", mail):
        raise Refusal(400, "invalid email")
    if len(password) < 6:
        raise Refusal(400, "password must have at least 6 characters")
    if password != p.get("password_confirmation"):
        raise Refusal(400, "passwords do not match")
    if any(u["email"] == mail for u in users.values()):
        raise Refusal(409, "email already registered")
    return new_session(new_user(username=mail, email=mail, password=digest(password), nickname=mail.split("@")[0]))


def ep_info(p, lang, base, files):
    return user_bean(users[user_of(p)], p["api_token"])


def ep_register_bind(p, lang, base, files):
    openid, source = p.get("openid", "").strip(), p.get("b_from", "").strip()
    if not openid or not source:
        raise Refusal(400, "openid and b_from are required")
    u = next((u for u in users.values() if (source, openid) in u["binds"]), None)
    if u is None:
        u = new_user(username="%s_%s" % (source, openid), nickname=p.get("b_nickname", ""),
                     avatar=p.get("b_avatar", ""), binds={(source, openid)})
    return new_session(u)


def ep_avatar(p, lang, base, files):
    u = users[user_of(p)]
    u["avatar"] = store_upload(files, "avatar", base)
    return u["avatar"]


def ep_nickname(p, lang, base, files):
    u, nickname = users[user_of(p)], p.get("nickname", "").strip()
    if not nickname or len(nickname) > 20:
        raise Refusal(400, "nickname must be 1 to 20 characters")
    u["nickname"] = nickname
    return nickname


def ep_phone(p, lang, base, files):
    u, phone = users[user_of(p)], p.get("phone", "").strip()
    if not re.fullmatch(r"\+?\d{5,15}", phone):
        raise Refusal(400, "invalid phone number")
    u["phone"] = phone
    return phone


def ep_send_email(p, lang, base, files):
    mail = p.get("email", "").strip().lower()
    if not any(u["email"] == mail for u in users.values() if mail):
        raise Refusal(404, "email not registered")
    outbox.append(mail)
    return mail


ENDPOINTS = {
    "index": ep_index, "exhibition_list": ep_exhibition_list, "exhibit_list_by_exhibition": ep_exhibit_list,
    "exhibit_search": ep_exhibit_search, "exhibit_info": ep_exhibit_info, "do_like": ep_do_like,
    "map_list": ep_map_list, "map_info": ep_map_info, "road_list": ep_road_list,
    "map_service_point": ep_map_service_point, "map_exhibit_for_app": ep_map_exhibit, "is_newnotice": ep_is_newnotice,
    "article_list": ep_article_list, "article_detail": ep_article_detail, "my_looked": ep_my_looked,
    "my_collection": ep_my_collection, "visit_exhibit": ep_visit_exhibit, "feedback/feedback_img": ep_feedback_img,
    "feedback/feedback_save": ep_feedback_save, "question/question_list": ep_question_list,
    "museum/info": ep_museum_info, "museum/guide": ep_museum_guide, "users/login": ep_login,
    "users/register": ep_register, "users/info": ep_info, "users/register_bind": ep_register_bind,
    "users/avatar": ep_avatar, "users/nickname": ep_nickname, "users/phone": ep_phone, "send_email": ep_send_email,
}


# ---------- placeholder media ----------

@lru_cache(maxsize=64)
def png(w, h, seed):
    rgb = bytes(64 + (zlib.crc32(seed.encode()) >> s & 0x7f) for s in (0, 8, 16))
    chunk = lambda kind, data: (struct.pack(">I", len(data)) + kind + data
                                + struct.pack(">I", zlib.crc32(kind + data) & 0xffffffff))
    raw = (b"\x00" + rgb * w) * h
    return (b"\x89PNG\r\n\x1a\n" + chunk(b"IHDR", struct.pack(">IIBBBBB", w, h, 8, 2, 0, 0, 0))
            + chunk(b"IDAT", zlib.compress(raw, 6)) + chunk(b"IEND", b""))


@lru_cache(maxsize=1)
def wav(seconds=3, rate=8000):
    data = b"\x80" * (seconds * rate)  # silence, 8-bit mono PCM
    return (b"RIFF" + struct.pack("<I", 36 + len(data)) + b"WAVEfmt "
            + struct.pack("<IHHIIHH", 16, 1, 1, rate, rate, 1, 8) + b"data" + struct.pack("<I", len(data)) + data)


def html_page(kind, key, lang, base):
    if kind == "exhibit" and key.isdigit() and int(key) in EXHIBITS:
        ex = EXHIBITS[int(key)]
        title, body = text(ex["name"], lang), exhibit_full(ex, lang, base)["content"]
    elif kind == "hall" and key.isdigit() and int(key) in HALLS:
        h = HALLS[int(key)]
        title, body = text(h["name"], lang), "<p>%s</p>" % text(h["content"], lang)
    elif kind == "question" and key.isdigit() and 0 < int(key) <= len(DATA["questions"]):
        q = DATA["questions"][int(key) - 1]
        title, body = text(q["title"], lang), "<p>%s</p>" % text(q["description"], lang)
    elif kind in ("museum", "guide"):
        m = DATA["museum"]
        title, body = text(m["name"], lang), "<p>%s</p>" % text(m["content" if kind == "museum" else "guide"], lang)
    else:
        return None
    return ("<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>%s</title></head>"
            "<body><h2>%s</h2>%s</body></html>" % (title, title, body)).encode()


def media(path, query, lang, base):
    """(content type, bytes) for a media path, or None when it names nothing."""
    size = lambda name, d: max(1, min(as_int(query, name, d), 2048))
    m = re.fullmatch(r"img/([\w-]+)\.png", path)
    if m:
        return "image/png", png(size("w", 320), size("h", 240), m.group(1))
    m = re.fullmatch(r"map/(\d+)/(img|road|road_\d+|1_(\d+)_(\d+)_(\d+))\.png", path)
    if m and int(m.group(1)) in HALLS:
        h = HALLS[int(m.group(1))]
        if not m.group(3):  # whole-map backdrop or route overlay, a quarter of the map's size
            return "image/png", png(h["width"] // 4, h["height"] // 4, path)
        level, col, row = (int(g) for g in m.group(3, 4, 5))
        cols, rows = (-(-h["width"] * level // (1000 * TILE)), -(-h["height"] * level // (1000 * TILE)))
        if level in (125, 250, 500, 1000) and col < cols and row < rows:
            return "image/png", png(TILE, TILE, "tile%d_%d" % (h["id"], (col + row) % 2))
        return None
    m = re.fullmatch(r"audio/ex(\d+)_\d\.wav", path)
    if m and int(m.group(1)) in EXHIBITS and EXHIBITS[int(m.group(1))]["audio"]:
        return "audio/wav", wav()
    m = re.fullmatch(r"page/(\w+)(?:/(\w+))?", path)
    if m:
        body = html_page(m.group(1), m.group(2) or "", lang, base)
        return body and ("text/html; charset=utf-8", body)
    m = re.fullmatch(r"uploads/([\w.]+)", path)
    if m and m.group(1) in uploads:
        return "image/png", uploads[m.group(1)]
    return None


# ---------- HTTP ----------

class Handler(BaseHTTPRequestHandler):
    protocol_version = "HTTP/1.1"

    def log_message(self, *args):
        pass

    def send(self, status, ctype, body):
        self.send_response(status)
        self.send_header("Content-Type", ctype)
        self.send_header("Content-Length", str(len(body)))
        self.end_headers()
        if self.command != "HEAD":
            self.wfile.write(body)

    def answer(self, code, msg, data):
        body = json.dumps({"code": code, "msg": msg, "data": data}, ensure_ascii=False).encode()
        self.send(code, "application/json; charset=utf-8", body)

    def read_form(self):
        length = int(self.headers.get("Content-Length") or 0)
        body, ctype = self.rfile.read(length) if length else b"", self.headers.get("Content-Type", "")
        if ctype.startswith("multipart/form-data"):
            msg = email.message_from_bytes(b"Content-Type: " + ctype.encode() + b"\r\n\r\n" + body,
                                           policy=email.policy.HTTP)
            fields, files = {}, {}
            for part in msg.iter_parts():
                name, payload = part.get_param("name", header="content-disposition"), part.get_payload(decode=True) or b""
                if part.get_content_maintype() == "multipart" and payload.endswith(b"\r\n"):
                    payload = payload[:-2]  # the app types its file parts multipart/form-data: the parser keeps the CRLF
                if part.get_filename():
                    files[name] = payload
                else:
                    fields[name] = payload.decode("utf-8", "replace")
            return fields, files
        return {k: v[0] for k, v in parse_qs(body.decode("utf-8", "replace"), keep_blank_values=True).items()}, {}

    def handle_any(self):
        url = urlsplit(self.path)
        path = url.path.strip("/")
        params = {k: v[0] for k, v in parse_qs(url.query, keep_blank_values=True).items()}
        base = "http://%s/" % self.headers.get("Host", "127.0.0.1:%d" % PORT)
        try:
            fields, files = self.read_form() if self.command == "POST" else ({}, {})
            params.update(fields)
            lang = as_int(params, "language", 1)
            lang = lang if 1 <= lang <= 4 else 1
            if path in ENDPOINTS:
                with lock:
                    data = ENDPOINTS[path](params, lang, base, files)
                return self.answer(200, "success", data)
            found = media(path, params, lang, base)
            if found:
                return self.send(200, found[0], found[1])
            self.answer(404, "no such path: /" + path, None)
        except Refusal as refusal:
            self.answer(refusal.code, refusal.msg, None)
        except Exception as error:  # a fault here must not leave the app without an answer
            self.answer(500, "server error: %r" % error, None)

    do_GET = do_POST = do_HEAD = handle_any


class Server(ThreadingHTTPServer):
    daemon_threads = True

    def handle_error(self, request, client_address):
        pass  # a client gone mid-answer (a cancelled image load) is no news; keep stderr quiet


def make_server(port=PORT):
    return Server(("127.0.0.1", port), Handler)


def start(port=PORT):
    """Serves on a daemon thread; returns the server (call shutdown() to stop)."""
    server = make_server(port)
    threading.Thread(target=server.serve_forever, daemon=True).start()
    return server


if __name__ == "__main__":
    srv = make_server()
    print("museum API stand-in on http://127.0.0.1:%d/" % PORT, flush=True)
    try:
        srv.serve_forever()
    except KeyboardInterrupt:
        pass

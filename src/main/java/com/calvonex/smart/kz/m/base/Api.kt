package com.calvonex.smart.kz.m.base

/**
 * The museum API (Retrofit's base URL, so it ends in "/"). Here it is the stand-in server in
 * stubs/server (`python3 stubs/server/server.py`); point both constants elsewhere to use another.
 */
const val BASE_URL_API = "http://127.0.0.1:18765/"

/**
 * Map images and tiles: `BASE_URL_MAP + "<map_id>/img.png"` and `.../1_<level>_<col>_<row>.png`.
 */
const val BASE_URL_MAP = BASE_URL_API + "map/"

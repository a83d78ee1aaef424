/*
 * Package-level, so every ExhibitAdapter instance shares it; starts at -1 before any playback.
 */
package com.calvonex.smart.kz.m.ui.adapter

var selectionPosition = -1 // 记录上一次播放的位置

package com.ralvavan.playeranime;

import com.ralvavan.playerscreen.PlayerScreenActivity;

/**
 * The animated comic player: plays the comic folder's cinematic (extra "AvePath").
 */
public class MainPlayerGL extends PlayerScreenActivity {
}

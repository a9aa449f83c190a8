/*
 * Operations a screen offers: reload by id, run a bundle_main, show tips, hide waiting.
 */
package com.zalbedor.app;

import com.zalbedor.model.bundle_main;

public interface lztv_interface {
	void init_reload(int id);
	void main_run(bundle_main bundle_main);
	void reload(int id);
	void show_tips(String tipString);
	void hide_waiting();
	
}

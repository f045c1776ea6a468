/*
 * Holds asset file names in one array, grouped by kind. The groups are .ai files; pals.bin and
 * hdr; level tile images, each followed by a .pck of the same base name; sprite sets that open
 * with a .paperdoll.bin followed by .png/.pck pairs; a .lib and the .placements.map files;
 * background artset images; menu .bin layouts and their images; .rff fonts with their font images;
 * and .mid music. The trailing numbers on the early entries record each entry's position.
 * Inserting, removing or reordering an entry moves every later entry and leaves those numbers
 * stale.
 */
package unnamed;

/**
 * Declares no methods, only the constant below, so any class that implements it can refer to files
 * without qualifying it.
 */
public interface AssetFiles {
	/**
	 * As an interface field this is implicitly public, static and final: the reference can never
	 * be reassigned, but any code can still overwrite the array's elements. Names are bare file
	 * names with no directory part. Many .png entries pair with a .pck of the same base name,
	 * while others, such as the main_0N and hub_map images, stand alone. Position comments stop at
	 * 62, so later indices must be counted on from there, using the group comments inside the
	 * array as landmarks.
	 */
	public static String[] files = {	
			"player.ai", //0		
			
			"enemies.ai", //1
			
			"weapons.ai", //2
			
			"armor.ai", //3
			
			"pals.bin", //4
			
			"hdr", // 5
			
			"dc_tiles.png", /// 6	
			
			"dc_tiles.pck", //7		
			
			"moon_tiles.png",//8		
			
			"moon_tiles.pck", //9			
			
			"chicago_tiles.png", //10		
			
			"chicago_tiles.pck", //11
			
			"chernobyl_tiles.png", //12
			
			"chernobyl_tiles.pck", //13
			
			"dc_street_tiles.png", //14
			
			"dc_street_tiles.pck", //15
			
			"atlantic_street_tiles.png", //16
	
			"atlantic_street_tiles.pck", //17
	
			"blue_bullet.png", //18
			
			"missile.png", //19
	
			"yellow_bullet.png", //20
	
			"beam_1.png",//21
			"beam_2.png", //22
			"beam_3.png", //23
			"beam_3.pck", //24			
						
			"cannon_fire_1.png", //25
			"cannon_fire_2.png", //26
			"cannon_explosion.png", //27
			"cannon_explosion.pck", //28			
			"cannon_explosion.paperdoll.bin", //29
	
			"opt_master.paperdoll.bin", //30
			"optimus_master.png", //31
			"optimus_master.pck", //32			
			"optimus_alpha.png", //33
			"optimus_alpha.pck", //34	
			"optimus_cannon.png", //35
			"optimus_cannon.pck", //36
			
			"fighter_ship.paperdoll.bin", //37			
			"ship.png", //38
			"ship.pck", //39
			"ship_shadow.png", //40
			"ship_shadow.pck", //41
			
			"sentinal_prime.paperdoll.bin", //42
			"sentinel_master.png", //43
			"sentinel_master.pck", //44
			"sentinel_alpha.png", //45
			"sentinel_alpha.pck", //46
			
			"dreadbots_master.paperdoll.bin", //47
			"dreadbots_master.png", //48
			"dreadbots_master.pck", //49
			"dreadwind_alpha.png", //50
			"dreadwind_alpha.pck", //51
			"dreadwind_shadow.png",//52
			"dreadwind_shadow.pck", //53
			"dreadwind_electricity.png",//54
			"dreadwind_electricity.pck", //55
			
						
			"bumbleBee_master.paperdoll.bin", //56
			"bumblebee_master.png", //57
			"bumblebee_master.pck", //58
			"bumblebee_alpha.png", //59
			"bumblebee_alpha.pck", //60
			
			"mega_master.paperdoll.bin", //61
			"mega_master.png", //62
			"mega_master.pck",
			"megatron_alpha.png",
			"megatron_alpha.pck",
			"mega_electricity.png",
			"mega_electricity.pck",
			
			"girder.paperdoll.bin",
			"girder.png",
			"girder.pck",
			"girder_electricity.png",
			"girder_electricity.pck",
			
			"driller_master.paperdoll.bin",
			"driller_master.png",
			"driller_master.pck",
			"driller_alpha.png",
			"driller_alpha.pck",
			
			"driller_damage.paperdoll.bin",
			"driller_damage.png",
			"driller_damage.pck",
			
			"shockwave_master.paperdoll.bin",
			"shockwave_master.png",
			"shockwave_master.pck",
			"shockwave_alpha.png",
			"shockwave_alpha.pck",
			
			"plasmaBlast_master.paperdoll.bin",
			"plasmaBlast.png",
			"plasmaBlast.pck",
			
			"crate.paperdoll.bin",
			"crate.png",
			"crate.pck",
			
			"fence.paperdoll.bin",
			"electricity.png",
			"electricity.pck",
		
			"melee_hit.paperdoll.bin",
			"melee_hit.png",
			"melee_hit.pck",
	
			"generator.paperdoll.bin",
			"generator_paperdoll.png",
			"generator_paperdoll.pck",
			"generator_electricity.png",
			"generator_electricity.pck",
			
			"pickups.paperdoll.bin",
			
			"powerup.png",
			"powerup.pck",
			
			"optimus_topdown.paperdoll.bin",
			"OptimusTD.png",
			"OptimusTD.pck",
			
			"bumblebee_topdown.paperdoll.bin",
			"bumblebeeTD.png",
			"bumblebeeTD.pck",
			
			"explosions.paperdoll.bin",
			"EXPLOSIONS.png",
			"EXPLOSIONS.pck",
			"BLASTMARK.png",
			"BLASTMARK.pck",
			
			"ship.paperdoll.bin",
			"ship_topdown.png",
			"ship_topdown.pck",
			
			"enemy_SUV_davie.paperdoll.bin",
			"SUV.png",
			"SUV.pck",
			
			"enemy_suv_mines.paperdoll.bin",
			"mine.png",
			"mine.pck",
			
			"SUV_damage.paperdoll.bin",
			"SUV_DAMAGE.png",
			"SUV_DAMAGE.pck",
			
			"break_arrow.paperdoll.bin",
			"arrow.png",
			"arrow.pck",
			
			"arrow.paperdoll.bin",
			"arrow_break.png",
			"arrow_break.pck",
			
			"hud_reactions.paperdoll.bin",
			"health_lightning.png",
			"health_lightning.pck",
	
			"t3.library.lib",
			"ac_1.placements.map",
			"ac_2.placements.map",			
			"ch2.placements.map",			
			"ch_1.placements.map",
			"ch_3.placements.map",		
			"ch_4.placements.map",		
			"cn_1.placements.map",		
			"cn_2.placements.map",
			"cn_3.placements.map",				
			"dc1.placements.map",				
			"dc2.placements.map",		
			"dc3.placements.map",		
			"mn_1.placements.map",		
			"mn_2.placements.map",		
			"ending.placements.map",
			
			//begin artsets
			"bg_ground.png",
			"bg_ground_angle.png", 
			"bgtrees_a2.png",
			
			"lm_roofborder.png",
			"lm_roofborder_front.png",
			"lm_roofcap.png",
			"lm_roofcap_front.png",
			"lm_facade8.png", 
			"lm_roofcap_front2.png",
			"lm_roofcap_frontcorner.png",
			"lm_pillar_corner.png",
			"lm_pillar_back.png",
			"lm_pillar_face.png",
			"lm_base1.png",
			"lm_base_top.png",
			"lm_base_top2.png",
			"lm_stairs.png",
			"lm_base2.png",
			"lm_base_side.png",
			"lm_dias1.png",
			"lm_dias2.png",
			"lm_facade1.png",
			"lm_facade2.png",	
			"lm_facade3.png",
			"lm_facade4.png",
			"lm_facade5.png",
			"lm_facade6.png",
			"lm_facade7.png",
			
			"glyph1.png",
			"glyph2.png",
			"glyph5.png",
			"atlantic_divider.png",
			"chicago_hazard.png",
			"drum.png",
			"rp_1.png",
			"rp_3.png",
			"bg_treesb.png",
			"bg_treesb_angle.png",
			"bg_treesa.png",
			"bg_treesa_angle.png",
			"front_trees.png",
			"monu_road_center.png",
			"monu_plaza_center.png",
			"cinderblock.png",
			"barrier.png",	
			"electro_fencepost.png",
			"building1.png",
			"building3.png",	
			"building5.png",	
			"mg_building1.png",
			"mg_building3.png",
			"mg_building4.png",	
			"mg_building5.png",
			"building_alley.png",
			"fg_stoplight.png",		
			"rubble1.png",		
			"streetlight.png",
			"stoplight.png",		
			"sidewalk.png",
			"impact_dust.png",
			"bg_grass.png",	
			"car.png",
			
			"crack_grasstuft.png",
			"crack2.png",
			"crack3.png",
			"crack4.png",
			"fg_sign.png",
			"grasstuft1.png",
			"grasstuft2.png",
			"reactor.png",
			"red_tank1.png",
			"tree3.png",
			"tree4.png",
			"tree1.png",
			"tree2.png",
			"rock_i.png",
			"rock_j.png",
			"crater_b.png",
			"crater_c.png",
			"mountains.png",
			"rock_a.png",
			"rock_b.png",
			"rock_d.png",
			"rock_e.png",
			"big_dirt.png",
			"fence_horz.png",
			"fence_vert.png",
			"fg_treetile.png",
			"large_overgrowth.png",
			"sidewalk_vert.png",
			"sidewalk_horiz.png",
			"lander.png",
			"skytile.png",
			"sky_accent.png",
			"building6.png",
			"ark.png",
			"alpha_distantsky.png",
			"driller_body.png",						
			"enemy_healthbar.png",
			"enemy_healthbar.pck",
			
			//menu artsets
			"header.bin",
			"main.bin",
			"main_nomg.bin",
			"ingame.bin",
			"helpabout.bin",
			"frontend.bin",
			"hub.bin",
			"levelend.bin",
			"pause.bin",	
			"gameover.bin",
			"dialog.bin",
			"options.bin",			
			"shop.bin",
			"highscores.bin",
			"level_intro.bin",
			"level_outro.bin",
			"story_intro.bin",	
			"soundprompt.bin",
			"language.bin",
			"moregames.bin",
			
			"main_button.png",
			"main_button.pck",
			"button_moregames.png",
			"button_moregames.pck",
			"main_05.png",
			"main_04.png",
			"main_03.png",
			"main_02.png",
			"main_01.png",
			"main_00.png",
			"main_00.pck",
			"main_hindi.png",
			"main_hindi.pck",
			"main_viet.png",
			"main_viet.pck",
			"main_thai.png",
			"main_thai.pck",
			"main_00_3.png",
			
			"eng-numbers.png",
			"eng-numbers.pck",
			"eng-square.png",
			"eng-square.pck",
			"deep-fill.png",
			"deep-fill.pck",
			"life-fill.png",
			"life-fill.pck",
			"life-fill_red.png",
			"eng-bar.png",
			"eng-bar.pck",
			"life-spark.png",
			"life-spark.pck",	
		
			"sk_r-over-bee.png",
			"sk_r-over-opti.png",
			"sk_r-under-bee.png",
			"sk_r-under-opti.png",
			"sk_l-over-bee.png",
			"sk_l-over-opti.png",
			"sk_l-under-bee.png",
			"sk_l-under-opti.png",
	
			"life-bits1-opti.png",
			"life-bits1-bee.png",
			"life-bits2-opti.png",
			"life-bits2-bee.png",
			"life-bits3-opti.png",
			"life-bits3-bee.png",
			"life-bits4-opti.png",
			"life-bits4-bee.png",
			//End animation section
			"eng-bits1-opti.png",
			"eng-bits1-bee.png",
			"eng-bits2.png",
			"life-badge.png",
			"life-bits5.png",
			"life-bits.png",
			"life-bar.png",
			"deep-bits.png",
			"deep-bar.png",	
	
			"boss_fill.png",
			"boss_fill-drain.png",
			"boss_bar.png",
			"boss_badge.png",
			"warning.png",
			"warning_exclaim.png",
			"warning_arrow.png",			
			
			"talkbox_pic-optimus.png",
			"talkbox_pic-sentinel.png",
			"talkbox_pic-Shockwave.png",
			"talkbox_pic-Sam.png",
			"talkbox_pic-bumblebee.png",
			"talkbox_pic-ironhide.png",
			"talkbox_pic-Lennox.png",
			"talkbox_pic-Megatron.png",
			
			//end ingame section
			"arrow_sm_l.png",
			"arrow_sm_l.pck",
			"arrow_sm_r.png",
			"arrow_sm_r.pck",		
			"logo_hasbro.png",
			"logo_hasbro.pck",
			"bg_intro.png",
			"logo_ea.png",
			"arrow_l_head.png",
			"arrow_l_head.pck",
			"arrow_r_head.png",
			"arrow_r_head.pck",
			"arrow_l_base.png",
			"arrow_l_base.pck",
			"arrow_r_base.png",
			"arrow_r_base.pck",
			
			"hub_jakbutton.png",
			"hub_jakbutton.pck",			
			"hub_map-14.png",
			"hub_map-13.png",
			"hub_map-12.png",
			"hub_map-11.png",
			"hub_map-10.png",
			"hub_map-9.png",
			"hub_map-8.png",
			"hub_map-7.png",
			"hub_map-6.png",
			"hub_map-5.png",
			"hub_map-4.png",
			"hub_map-3.png",
			"hub_map-2.png",
			"hub_map-1.png",
			"hub_map-chicago.png",
			"hub_map-dc.png",
			"hub_map-atlantic.png",
			"hub_map-moon.png",
			"hub_map-chernobyl.png",
			"hub_mapbacker.png",
			"hub_03.png",
			"hub_02.png",
			
			"pop_mid_btnicon.png",
			"pop_mid_btnicon.pck",
			"pop_mid_btn.png",
			"pop_mid_btn.pck",
			"pop_mid_06.png",
			"pop_mid_05.png",
			"pop_mid_04.png",
			"pop_mid_03.png",
			"pop_mid_02.png",
			"pop_mid_01.png",
			"pop_04.png",
			"pop_03.png",
			"pop_02.png",
			"pop_01.png",
			"transition_block1.png",
			"transition_block2.png",
			"jak_03.png",
			"jak_01.png",
			"jak_itembox.png",
			"jak_pointer.png",
			"jak_protoform.png",
			"jak_dots.png",
			"jak_dots.pck",	
			"jak_upgrade.png",
			"jak_upgrade.pck",
			"jak_gauge.png",
			"jak_gauge.pck",		
			"bg_scroller.png",
			"softkeys.png",
			"softkeys.pck",
			"pop-sk.png",
			"pop-sk.pck",
			
			"menu_global_0.png",
			"menu_global_1.png",
			"menu_global_2.png",
			"menu_global_3.png",
			"menu_global_4.png",
			"menu_global_5.png",
			"menu_global_6.png",
			"pop_boxfill.png",
			"options_1.png",
			"talkbox_01.png",
			
			//fonts
			"fnt_med.rff",
			"fnt_med.png",
			"fnt_med_green.png",
			"fnt_sml.rff",
			"fnt_sml.png",
			"font_mg.rff",
			"font_mg.png",
			"font_mg_yellow.png",	
			
			//music
			"chernobyl.mid",
			"chicago.mid",
			"highway.mid",
			"menu_loop.mid",
			"moon.mid",
			"washington.mid",
			"explosion_large.mid",
	};
	
}

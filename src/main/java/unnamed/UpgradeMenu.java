/*
 * Runs the upgrade shop: the player steps through upgrades 0–18 with itemIndex, and buys the
 * selected one with profile.energon. onEnter fills the static texts, gives gauge children their
 * frame numbers, resets the selection and refreshes every display. handleCommand moves the
 * selection or drives the purchase, where each prompt swaps the soft keys until a "hide ..."
 * command restores "purchase"/"back". update sets gauge visibility every frame from tables indexed
 * by itemIndex.
 */
package unnamed;

public final class UpgradeMenu extends MenuScreen2 implements Tuning{

	//currently selected upgrade index
	private int itemIndex;

public UpgradeMenu(AppController app){
	super(app);
	tiledBackground=true;
}


public final void onEnter(){
top=(Widget)itemsByName.get("arrows");
top.focus();

Widget item=null;
	//prompt for selected item prompts
	item=(Widget)itemsByName.get("BUY?");
	item.text=Text.getString(26,null);
	
item=(Widget)itemsByName.get("buy_text");
item.text=Text.getString(27,null);
item.layout();

item=(Widget)itemsByName.get("WHEELJACK'S");
item.text=Text.getString(240,null);

item=(Widget)itemsByName.get("NOT ENOUGH ENERGON!");
item.text=Text.getString(194,null);

item=(Widget)itemsByName.get("req_missing_text");
item.text=Text.getString(195,null);
item.layout();

item=(Widget)itemsByName.get("ALREADY PURCHASED!");
item.text=Text.getString(168,null);
item.layout();

//frames for upgrade gauge widgets
item=(Widget)itemsByName.get("jak_gauge");
//assign each widget a frame index
Widget child;
// Child i gets frame i, so the gauges that update reveals by count show their segments in order.
for(int i=0;i<item.children.size();i++){
	child=(Widget)item.children.elementAt(i);
	child.frame=(short)i;
}

item=(Widget)itemsByName.get("jak_upgrade");
//assign each widget a frame index
for(int i=0;i<item.children.size();i++){
	((Widget)item.children.elementAt(i)).frame=(short)i;
}
//reset widget states and mirror to soft key
handleSoftKeys(0,2);
setSoftkeys("purchase","back");

// Selection always restarts at the first upgrade when the screen is entered.
itemIndex=0;
updateDots();
updateArrows();
updateItemInfo();

updateEnergonTotal();

updateProtoform();

((Widget)itemsByName.get("jak_protoform_flipped")).transform=2;
super.onEnter();
}

public final boolean handleEvent(InputEvent event){
	//show arrow press states within the selectable range
	if(phase!=1)return false;
	Widget arrL,arrR;
	arrL=(Widget)itemsByName.get("arrow_l");
	arrR=(Widget)itemsByName.get("arrow_r");

	// An arrow shows as pressed only if moving that way is possible; the event still goes on to
	// the default handling.
	if(((event.type==4)&&(itemIndex>0))){
		setArrowState(arrL,1);
	}
	if(((event.type==8)&&(itemIndex<18))){
		setArrowState(arrR,1);
	}
//default input handling
return super.handleEvent(event);
}

public final boolean handleCommand(Widget item,String s){
HighScores profile=context.game.highScores;

	//upgrade navigation -- active item index from 0 to 18
	if(s.equals("next_item")){
		// Index stays within 0–18; at either end the command is still consumed, but nothing
		// refreshes.
		if(itemIndex<18){itemIndex++;
			//change active protoform part
			updateDots();
			updateArrows();
			updateItemInfo();
			updateProtoform();
		}
		return true;

	}//else if previous
	else if(s.equals("prev_item")){

		if(itemIndex>0){itemIndex--;
			//change active protoform part
			updateDots();
			updateArrows();
			updateItemInfo();
			updateProtoform();
		}
		return true;
	}//else

	//upgrade item purchase sequence
	if(s.equals("purchase")){
		
		//if item already purchased
		if(profile.upgrades.flags[itemIndex]==true){
			showItem("already_purchased");
			handleSoftKeys(0,11);
			setSoftkeysWithLabel("hide already_purchased","none","hide already_purchased");
		}
		//else if requirement not met
		else if(!profile.upgrades.isRequirementMet(itemIndex)){
			
			//show name of the required item
			Widget missingText=(Widget)itemsByName.get("req_missing_text");
			// The message appends the name of the item at itemIndex-1.
			missingText.text=(Text.getString(195,null)).format(getItemName(itemIndex-1));
			missingText.layout();
			showItem("req_missing_prompt");
			handleSoftKeys(0,11);
			setSoftkeysWithLabel("hide req_missing_prompt","none","hide req_missing_prompt");
		}//else if energon needed
		else if(profile.energon<Upgrades.UPGRADE_COSTS[itemIndex]){
			
			showItem("not_enough_energon");
			handleSoftKeys(0,11);
			setSoftkeysWithLabel("hide not_enough_energon","none","hide not_enough_energon");
		}//prompt for confirmation
		else{
			
			Widget buyText=(Widget)itemsByName.get("buy_text");
			// The prompt text is glyph 27 followed by the cost of the item.
			buyText.text=(Text.getString(27,null)).format(
							  Upgrades.UPGRADE_COSTS[itemIndex]);
			buyText.layout();

			//show purchase overlay
			showItem("buy_item_prompt");
			handleSoftKeys(0,1);
			setSoftkeys("purchase_confirmed","hide buy_item_prompt");
		}

		return true;
	}//if purchase confirmed
	else if(s.equals("purchase_confirmed")){

		//apply purchase
		hideItem("buy_item_prompt");
		handleSoftKeys(0,2);
		setSoftkeys("purchase","back");

		//enable item
		profile.upgrades.purchase(itemIndex);

		profile.energon-=Upgrades.UPGRADE_COSTS[itemIndex];

		profile.save();
		
		//refresh displayed stats and indicators (energon total, completed items, cost)
		updateEnergonTotal();
		updateDots();
		updateItemInfo();
	}//if hide buy_item_prompt
	else if((s.equals("hide buy_item_prompt"))
		||(s.equals("hide not_enough_energon"))
		||(s.equals("hide req_missing_prompt"))
		||(s.equals("hide already_purchased"))){
		//hide overlay
		handleSoftKeys(0,2);
		setSoftkeys("purchase","back");
	}

	return super.handleCommand(item,s);
}

//show current selection and purchased items via dots
private void updateDots(){
	HighScores profile=context.game.highScores;
	Widget child;
	Widget item=(Widget)itemsByName.get("dots");
	for(int i=0;i<item.children.size();i++){
		child=(Widget)item.children.elementAt(i);
			// pressState marks the selected dot and frame marks purchased ones, so a dot can show
			// both at once.
			child.pressState=(short) ((i==itemIndex)?1:0);
			child.frame=(short) (profile.upgrades.flags[i]?1:0);
		}
}

//show navigation arrows if needed
private void updateArrows(){
	
Widget arrL=(Widget)itemsByName.get("arrow_l");
Widget arrR=(Widget)itemsByName.get("arrow_r");
	// The left head is off at index 0 and the right one at 18; both press states are cleared after
	// any move.
	MenuScreen2.setArrowState(arrL,itemIndex!=0);
	MenuScreen2.setArrowState(arrR,itemIndex!=18);
	MenuScreen2.setArrowState(arrR,0);
	MenuScreen2.setArrowState(arrL,0);

}

/**
 * update item/upgrade specific strings/text
 */
private void updateItemInfo(){
	//item description text ids
	final int item_text[]=new int[]{
201,
202,
203,
204,
205,
175,
176,
177,
170,
171,
180,
189,
190,
191,
192,
193,
210,
211,
183
	};

	//item name text
	Widget item;
	Widget child=null;
	item=(Widget)itemsByName.get("Item name variable");
	
	item.text=getItemName(itemIndex);

	//update description text
	item=(Widget)itemsByName.get("Item Description Variable");
	// Both text tables hold 19 ids, one for each index from 0 to 18.
	item.text=Text.getString(item_text[itemIndex],null);
	item.layout();

	//upgrade item cost
	child=(Widget)itemsByName.get("Cost:");
	//if item already purchased
	if(context.game.highScores.upgrades.flags[itemIndex]){
		//hide cost
		child.text=new PackedString(" ");
	}else{

		//initialize cost text
	String timer=Text.getString(178,null).toString()
				  +" "
				  +Upgrades.UPGRADE_COSTS[itemIndex];

		// An unpurchased item with cost 300 shows glyph 178, a space, then "300"; an owned item
		// shows a single space.
		child.text=new PackedString(timer.toCharArray(),0,timer.length());
	}
}

private void updateEnergonTotal(){
	Widget child;
	final HighScores profile=context.game.highScores;
	// With an "egmask" widget the label and the number go in separate widgets; without it both are
	// joined into this one text.
	final Widget item=(Widget)itemsByName.get("TOTAL ENERGON:");
	
//update total energon text
if(itemsByName.containsKey("egmask")){

	item.text=Text.getString(206,null);
	item.layout();

	child=(Widget)itemsByName.get("eg_number");

	//update digit glyphs
	child.text=new PackedString( Integer.toString(profile.energon));
	child.layout();

}else{
	String s=Text.getString(206,null).toString()
			  +" "
			  +profile.energon;
	
	item.text=new PackedString(s.toCharArray(),0,s.length());
	item.layout();
	}
	
}

private void updateProtoform(){
//move the protoform to the part of the selected upgrade

Widget goalState=null;
//special items
if((itemIndex==10)||(itemIndex==18)){goalState=(Widget)itemsByName.get("force");
}
else if((itemIndex>=11)&&(itemIndex<=15)){
	goalState=(Widget)itemsByName.get("life");
}
else if((itemIndex>=0)&&(itemIndex<=4)){
	goalState=(Widget)itemsByName.get("shield");
}
else if((itemIndex>=5)&&(itemIndex<=7)){
	goalState=(Widget)itemsByName.get("gun");
}
else if((itemIndex>=8)&&(itemIndex<=9)){
	goalState=(Widget)itemsByName.get("right-arm");
}
else if((itemIndex>=16)&&(itemIndex<=17)){goalState=(Widget)itemsByName.get("weapon");}

// Every index from 0 to 18 falls in exactly one group, so a target is always found for valid
// indices.
Widget front=(Widget)itemsByName.get("protoform");

if(goalState!=null){
	 //update starting point
	front.curX+=front.offsetX;
	front.curY+=front.offsetY;
	 //reset position
	front.offsetX=0;
	front.offsetY=0;

	 //set motion instructions
	short targetX=goalState.curX;
	short targetY=goalState.curY;
	long duration=500L;
	front.motion=new Motion(MathUtil.toFixed(front.curX+front.offsetX),MathUtil.toFixed(front.curY+front.offsetY));
	Motion motion=front.motion;
	long now=front.clock;
	motion.targetX=MathUtil.toFixed(targetX);
	motion.targetY=MathUtil.toFixed(targetY);
	motion.dirty=true;
	// Steps are fixed-point distance per time unit over 500 units; a fixed distance of 50000 gives
	// 100 per unit.
	motion.stepX=(int)((motion.targetX-motion.x1)/duration);
	motion.stepY=(int)((motion.targetY-motion.y1)/duration);
	motion.lastTime=now;
	motion.endTime=now+duration;
	front.motion.dirty=true;
	front.moving=true;
}
}

//get item name from id
private static PackedString getItemName(int index){
//gets item name from index
final int item_text[]=new int[]{
196,
197,
198,
199,
200,
172,
173,
174,
169,
181,
179,
184,
185,
186,
187,
188,
208,
209,
182,
};
	return Text.getString(item_text[index],null);
}

public final void update(int elapsedTime){

int gaugeLevels[]={5,5,5,5,5,3,3,3,2,2,1,5,5,5,5,5,2,2,1};

int upgradeLevels[]={1,2,3,4,5,1,2,3,1,2,1,1,2,3,4,5,1,2,1};

// Index 5 shows the first 3 jak_gauge children and the first 1 jak_upgrade child; index 12 shows 5
// and 2.
int gaugeIndex=gaugeLevels[itemIndex];

Widget item=(Widget)itemsByName.get("jak_gauge");
//enable each widget with a frame less than index
for(int j=0;j<item.children.size();j++){
	((Widget)item.children.elementAt(j)).visible=(gaugeIndex>j);
}

gaugeIndex=upgradeLevels[itemIndex];

item=(Widget)itemsByName.get("jak_upgrade");
for(int j=0;j<item.children.size();j++){
	((Widget)item.children.elementAt(j)).visible=(gaugeIndex>j);
	}

//proceed to update delegates
	super.update(elapsedTime);
	}

}

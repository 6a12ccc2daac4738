package com.branerix.ln.resourceassignments.viewmodels;

import android.app.Application;

import androidx.annotation.NonNull;
import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import com.branerix.android.commonui.serversettings.data.CUIIServer;
import com.branerix.android.commonui.serversettings.data.CUIIServerSettingsRepository;
import com.branerix.android.commonui.serversettings.data.CUIServerData;
import com.branerix.ln.resourceassignments.datasharing.HoursOpenHelper;
import com.branerix.ln.resourceassignments.datasharing.TableQuery;
import com.branerix.ln.resourceassignments.mdm.MDMUtils;
import com.branerix.ln.resourceassignments.models.Server;
import com.branerix.ln.resourceassignments.sharedpreferences.SharedValues;
import com.branerix.ln.resourceassignments.utils.SettingsUtil;
import com.branerix.ln.resourceassignments.utils.Utils;

import java.util.ArrayList;
import java.util.List;

import kotlin.Pair;

public class ServerSettingsViewModel extends AndroidViewModel {
	
	private Application mApp;
	
	private MutableLiveData<List<CUIIServer>> mServersLiveData = new MutableLiveData<>();
	private List<CUIIServer> mCuiiServers = new ArrayList<>();
	private HoursOpenHelper mHoursOpenHelper;

	/* constructor */
	public ServerSettingsViewModel(@NonNull Application app) {
		super(app);
		
		this.mApp = app;
	}
	
	private CUIIServerSettingsRepository mServerSettingsRepository = new CUIIServerSettingsRepository() {
		/**
		 * Exposes the servers loaded from the database as LiveData
		 */
		@NonNull
		@Override
		public LiveData<? extends List<CUIIServer>> getServers() {
			return mServersLiveData;
		}
		
		/**
		 * Sets /saves selected server in DB
		 * Sets this selected server in preferences as well
		 * @param server
		 */
		@Override
		public void setCurrentServer(@NonNull CUIIServer server) {
			
			if (mServersLiveData.getValue() == null)
				return;
			
			else {
				
				// Choosing the server that is already selected changes nothing.
				if (!server.isSelected()) {
					
					List<CUIIServer> updatedServers = new ArrayList<>();
					// Every server is rewritten to the DB so that exactly one row ends up marked
					// as selected.
					for (Server srv : (List<Server>) (List) mServersLiveData.getValue()) {
						
						// work on a copy of each server instead of the original item
						Server serverCopy = new Server(srv);
						if (serverCopy.getID().equals(server.getID())) {
							SettingsUtil.setServerDataInPreferences(mApp, serverCopy);
							serverCopy.setSelected(true);
						} else
							serverCopy.setSelected(false);
						
						mHoursOpenHelper.updateServerDetails(serverCopy);
						updatedServers.add(serverCopy);
					}
					mServersLiveData.setValue(updatedServers);
					Utils.trackLogThread("Servers list: " + updatedServers.size());
				}
			}
		}
		
		/**
		 * Deletes servers and, if the current server was deleted, sets the first remaining one as current
		 * Saves the new current server's data in preferences, or clears preferences if no server remains
		 * @param servers
		 */
		@Override
		public void deleteServers(@NonNull CUIIServer... servers) {
			
			if (mServersLiveData.getValue() == null)
				return;
			
			List<CUIIServer> updatedServers = new ArrayList<>(mServersLiveData.getValue());
			boolean currentServerDeleted = false;
			
			for (CUIIServer serverToDelete : servers) {
				
				Server server = (Server) serverToDelete;
				// The DB row is deleted even when the server is not found in the list.
				mHoursOpenHelper.deleteServerDetails(server);
				Utils.trackLogThread("Deleted server: " + server.serverURL + " -  " + server.serverName);
				
				// Removal uses equals; only a server that was actually in the list and selected
				// forces a new current server.
				if (updatedServers.remove(serverToDelete)) {
					if (serverToDelete.isSelected())
						currentServerDeleted = true;
				}
			}
			
			if (currentServerDeleted) {
				
				if (!updatedServers.isEmpty()) {
					
					// The first remaining server is swapped for a selected copy at the same index,
					// so it becomes the new current server.
					Server newServer = new Server((Server) updatedServers.get(0));
					newServer.setSelected(true);
					updatedServers.remove(0);
					updatedServers.add(0, newServer);
					
					SettingsUtil.setServerDataInPreferences(mApp, newServer);
					mHoursOpenHelper.updateServerDetails(newServer);
				} else
					SettingsUtil.clearServerFromPrefs(mApp);
			}
			
			mServersLiveData.setValue(updatedServers);
		}
		
		/**
		 * Deleted servers will be restored in list at same position and in DB
		 * If the restored server was the selected one, it is saved in preferences again
		 * and the server that is currently selected gets deselected
		 * @param server
		 * @param deletePosition
		 */
		@Override
		public void undoServerDeletion(@NonNull CUIIServer server, int deletePosition) {
			
			if (mServersLiveData.getValue() == null)
				return;
			
			List<CUIIServer> updatedServers = new ArrayList<>(mServersLiveData.getValue());
			// Restoring the selected server deselects whichever one is selected now, so only one
			// stays selected.
			if (server.isSelected()) {
				SettingsUtil.setServerDataInPreferences(mApp, (Server) server);
				
				CUIIServer currentOriginal = null; int index = 0; Server currentCopy = null;
				// If several items are selected, the last one found is the one replaced.
				for (CUIIServer item : updatedServers) {
					
					if (item.isSelected()) {
						currentCopy = new Server((Server) item);
						currentCopy.setSelected(false);
						
						index = updatedServers.indexOf(item);
						currentOriginal = item;
					}
				}
				
				if (currentOriginal != null) {
					updatedServers.remove(currentOriginal);
					updatedServers.add(index, currentCopy);
					mHoursOpenHelper.updateServerDetails(currentCopy);
				}
			}
			
			// deletePosition must be between 0 and the list size, or add throws
			// IndexOutOfBoundsException.
			updatedServers.add(deletePosition, server);
			// The restored server gets a new DB row, since deleteServers removed its row.
			mHoursOpenHelper.saveServerDetails((Server) server);
			mServersLiveData.setValue(updatedServers);
			Utils.trackLogThread("Undo server deletion: " + server);
		}
		
		/**
		 * Restoring several deleted servers at once is not handled here
		 * @param serverToInsertVsIndex
		 * CUIIServer server, int index
		 */
		@Override
		public void undoServerDeletions(@NonNull Pair<? extends CUIIServer, Integer>... serverToInsertVsIndex) {
		
		}
		
		/**
		 * Updates name and url of server in DB
		 * @param server
		 * @param data
		 */
		@Override
		public void updateServer(@NonNull CUIIServer server, @NonNull CUIServerData data) {
			
			if (mServersLiveData.getValue() == null)
				return;
			
			List<CUIIServer> updatedServers = new ArrayList<>();
			// Unlike setCurrentServer, matching servers are changed in place; a new list is still
			// posted.
			for (Server serverToUpdate : (List<Server>) (List) mServersLiveData.getValue()) {
				
				// match by ID only
				if (serverToUpdate.getID().equals(server.getID())) {
					serverToUpdate.setServerName(data.getName());
					serverToUpdate.setServerURL(data.getUrl());
					
					mHoursOpenHelper.updateServerDetails(serverToUpdate);
					Utils.trackLogThread("Update server data: " + serverToUpdate.serverName + "  -  " + serverToUpdate.serverURL);
				}
				
				updatedServers.add(serverToUpdate);
			}
			mServersLiveData.setValue(updatedServers);
		}
		
		/**
		 * Adds a cloud server with the given name and url, deselects the current server
		 * and saves the new one in DB and preferences
		 * @param server
		 * @param data
		 */
		@Override
		public void addCloudServer(@NonNull CUIIServer server, @NonNull CUIServerData data) {
			
			if (mServersLiveData.getValue() == null)
				return;
			
			else {
				// A work-profile app that does not allow a custom server list ignores the request.
				if (MDMUtils.isWorkProfileApp(mApp) && !SharedValues.getInstance(mApp).isAllowCustomServerList())
					return;
				
				else {
					List<CUIIServer> updatedServers = new ArrayList<>(mServersLiveData.getValue());
					
					for (CUIIServer item : updatedServers) {
						
						Server serv = (Server) item;
						// Existing servers are deselected in place, before the new one is appended
						// at the end of the list and made current in preferences.
						if (serv.isSelected()) {
							
							serv.setSelected(false);
							mHoursOpenHelper.updateServerDetails(serv);
						}
					}
					
					Server newServer = new Server((Server) server);
					newServer.setServerURL(data.getUrl());
					newServer.setServerName(data.getName());
					
					updatedServers.add(newServer);
					mServersLiveData.setValue(updatedServers);
					
					mHoursOpenHelper.saveServerDetails(newServer);
					SettingsUtil.setServerDataInPreferences(mApp, newServer);
					Utils.trackLogThread("Cloud Server Callback Url: " + newServer.serverURL);
				}
			}
		}
		
		/**
		 * Adding a basic server is not supported here
		 * @param data
		 */
		@Override
		public void addBasicServer(@NonNull CUIServerData data) {}
		
		/**
		 * Re-ordering is not supported here
		 * @param server - who's position is changed
		 * @param originalIndex - original position
		 * @param finalIndex - updated position
		 */
		@Override
		public void reorderServer(@NonNull CUIIServer server, int originalIndex, int finalIndex) {}
	};
	
	/* returns repository required by common ui for data provisions */
	public CUIIServerSettingsRepository getServerSettingsRepository() {
		return mServerSettingsRepository;
	}
	
	/**
	 * Loads servers from db only while the LiveData holds no list yet,
	 * otherwise the previous state is retained from LiveData
	 */
	public void fetchServersFromDB() {
		
		// A list already in the LiveData is kept and the DB is not queried again.
		if (mServersLiveData.getValue() == null) {
			
			// Every repository method dereferences this helper, and each returns early while the
			// LiveData is null, so a list is only acted on after this assignment has run.
			mHoursOpenHelper = HoursOpenHelper.getInstance(mApp);
			
			TableQuery query = new TableQuery();
			query.tableName = "Servers";
			mHoursOpenHelper.getServers(query, new HoursOpenHelper.DBCallBacks() {
				
				@Override
				public void onSelectSuccess(TableQuery query, List<?> items) {
					ArrayList<Server> servers = (ArrayList<Server>) items;
					if (servers != null) {
						
						// The same list instance is cleared and refilled on each load.
						mCuiiServers.clear();
						
						SharedValues sharedValues = SharedValues.getInstance(mApp);
						boolean isPreferencesSaved = sharedValues.isSharedPreferencesSaved();
						
						// An empty table with saved preferences means the current server exists
						// only in preferences, so it is written to the DB as the selected server.
						if (servers.isEmpty() && isPreferencesSaved) {
							
							Server savedServer = SettingsUtil.getServerFromPreferences(mApp);
							
							savedServer.serverName = sharedValues.getTenantId();
							savedServer.serverURL = sharedValues.getBaseURL_authorization();
							savedServer.oAuthURL = sharedValues.getAuthorizationPath();
							
							savedServer.mdmServer = false;
							savedServer.selected = true;
							mHoursOpenHelper.saveServerDetails(savedServer);
							mCuiiServers.add(savedServer);
							
						} else if (!servers.isEmpty()) {
							
							for (Server server : servers) {
								
								// A saved server ID takes precedence; only without one is the base
								// authorization URL compared, case-insensitively, to find the
								// current server.
								boolean isCurrentServer = isPreferencesSaved &&
										(sharedValues.getServerId() != null ?
												server.serverId.equalsIgnoreCase(sharedValues.getServerId()) :
												server.baseUrlAuthorization.equalsIgnoreCase(sharedValues.getBaseURL_authorization()));
								
								// Copies the DB columns into the fields the common UI reads, so
								// list items show name, URL and selection state.
								server.setServerName(server.serverName);
								server.setServerURL(server.baseUrlAuthorization);
								server.oAuthURL = server.authorizationPath;
								server.mdmServer = server.isMDMServer();
								server.selected = isCurrentServer;
								
								mCuiiServers.add(server);
							}
						}
						
						// LiveData.setValue must run on the main thread.
						mServersLiveData.setValue(mCuiiServers);
					}
				}
				
				@Override
				public void onInsertSuccess(TableQuery query) {
				}
				
				@Override
				public void onDeleteSuccess(TableQuery query) {
				}
				
				@Override
				public void onUpdateSuccess(TableQuery query) {
				}
				
				@Override
				public void onFailure(TableQuery query, String message) {
				}
			});
			
			Utils.trackLogThread("Retrieving Servers from DB");
		}
	}
	
	/* reset server list live data */
	public void resetServersData() {
		// Clearing the value makes the next fetchServersFromDB reload from the DB, and until then
		// every repository method does nothing.
		mServersLiveData.setValue(null);
	}
}

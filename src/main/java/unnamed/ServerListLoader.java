/*
 * Downloads a text server list, parses it into groups of entries and publishes them on the
 * AppController singleton along with a reserved and a default server. The text is split on "id="
 * into group blocks, and each block splits on CRLF into a group name and entry lines. The finally
 * block then applies either the saved server from config or the default, and it runs even when
 * parsing throws.
 */
package unnamed;

import java.util.Vector;

public class ServerListLoader
  implements Runnable
{
  ClientContext context;

  public ServerListLoader(ClientContext _context)
  {
    this.context = _context;
  }

  public void run() {
    try {
      Vector<ServerGroup> groups = new Vector<ServerGroup>();
      String res = Config.fetch(System.getProperty("serverlist", "http://203.0.113.10/serverlist.txt"), 2);
      // Cleared first so the fallback loop after parsing can tell that no entry in this list was
      // flagged as default.
      AppController.getInstance().defaultServer = null;
      // Removing spaces around "=" turns "id = x" into "id=x", so the split below finds it.
      res = res.replaceAll(" =", "=").replaceAll("= ", "=");
      // Any text before the first "id=" gives a blank piece, which the loop skips.
      String[] list = res.split("id=");
      // Shared across groups: cleared by a type 101 entry in a group that lists no server before
      // it, set again by any listed entry
      boolean groupKept = true;
      for (int i = 0; i < list.length; i++)
      {
        if (list[i].trim().length() <= 0)
          continue;
        // Only CRLF separates lines, so an LF-only block stays one line and becomes a group name
        // with no entries.
        String[] list_sub = list[i].trim().split("\r\n");

        ServerGroup group = new ServerGroup();
        group.name = list_sub[0];
        Vector<ServerEntry> servers = new Vector<ServerEntry>();

        for (int j = 1; j < list_sub.length; j++)
        {
          if (list_sub[j].trim().length() <= 0)
            continue;

          // An entry line looks like
          // "prefix:name=type:host:port:slots[:label[:default]]|a|b|c|tag@tag"; fields after "|"
          // are optional.
          String[] gtmp = Log.split(list_sub[j], "|");
          String[] mtmp = gtmp[0].split("=");
          String[] sub = mtmp[0].split(":");
          String[] sub_s = mtmp[1].split(":");
          // A line with fewer than three fields after "=" throws here, which ends the whole parse
          // before any group is published.
          AppController.getInstance().host = sub_s[1];
          AppController.getInstance().port = Integer.parseInt(sub_s[2]);

          ServerEntry entry = new ServerEntry();
          entry.group = group;
          // With no colon, prefix stays null and the whole left side is the name.
          if (sub.length <= 1)
            entry.name = mtmp[0];
          else
          {
            entry.prefix = sub[0];
            entry.name = sub[1];
          }

          entry.region = entry.prefix != null ? entry.prefix : "";
          if (entry.prefix != null && entry.prefix.toUpperCase().equals(Strings.excludedPrefix))
          {
            continue;
          }

          entry.type = Short.parseShort(sub_s[0]);
          entry.host = sub_s[1];
          entry.port = Integer.parseInt(sub_s[2]);
          entry.slots = Short.parseShort(sub_s[3]);
          if (sub_s.length > 4)
            entry.label = sub_s[4];
          if (sub_s.length > 5) {
            entry.isDefault = Boolean.parseBoolean(sub_s[5]);
          }
          // Type 101 entries never join a group; a later one replaces an earlier one.
          if (entry.type == 101) {
            AppController.getInstance().reservedServer = entry;
            groupKept = servers.size() > 0; continue;
          }

          // Each optional field that is missing or not a number leaves its field unset and does
          // not stop the entry.
          try {
            entry.extraA = Integer.parseInt(gtmp[1]);
          }
          catch (Exception ignored)
          {
          }
          try
          {
            entry.extraB = Integer.parseInt(gtmp[2]);
          }
          catch (Exception ignored)
          {
          }
          try
          {
            entry.extraC = Integer.parseInt(gtmp[3]);
          }
          catch (Exception ignored)
          {
          }
          try
          {
            entry.tags = Log.split(gtmp[4], "@");
          }
          catch (Exception ignored)
          {
          }
          servers.add(entry);
          groupKept = true;
        }

        if (!(groupKept))
        {
          continue;
        }

        group.entries = new ServerEntry[servers.size()];
        for (int j = 0; j < servers.size(); j++)
        {
          group.entries[j] = servers.get(j);
          // Across all groups, the last flagged entry wins.
          if (group.entries[j].isDefault)
            AppController.getInstance().defaultServer = group.entries[j];
        }
        groups.add(group);
      }

      AppController.getInstance().serverGroups = new ServerGroup[groups.size()];
      for (int i = 0; i < groups.size(); i++)
        AppController.getInstance().serverGroups[i] = groups.get(i);
      // no default: the last entry of the last group that has entries
      for (int i = groups.size() - 1; AppController.getInstance().defaultServer == null && i >= 0; i--)
        if (groups.get(i).entries.length > 0)
          AppController.getInstance().defaultServer = groups.get(i).entries[groups.get(i).entries.length - 1];
    }
    catch (Exception t)
    {
      t.printStackTrace();
    } finally {
      // Prefer the saved server if it is still listed, else fall back to the default
      try {
        // The saved value is "host:port"; hosts match case-insensitively, and a match returns
        // before the default is applied.
        String url = Config.get("arr_server");
        String[] list = url.split(":");

        for (int i = 0; i < AppController.getInstance().serverGroups.length; i++) {
          for (int j = 0; j < AppController.getInstance().serverGroups[i].entries.length; j++) {
            ServerEntry entry = AppController.getInstance().serverGroups[i].entries[j];
            if ((!(entry.host.toLowerCase().equals(list[0].toLowerCase()))) || (entry.port != Integer.parseInt(list[1])))
              continue;
            AppController.getInstance().applyConfig(entry);
            return;
          }
        }
      }
      catch (Exception ignored)
      {
      }
      // Reached when nothing matched or the lookup threw.
      AppController.getInstance().applyConfig(AppController.getInstance().defaultServer);
    }
  }
}
